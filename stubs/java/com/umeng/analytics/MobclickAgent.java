// Stand-in for Umeng analytics (an ad/analytics service, not rebuilt): does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
