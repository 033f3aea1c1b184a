// Stand-in for Umeng update (the app's update check, a remote service): always answers "latest version" (status 1), later, on the main looper.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener updateListener;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// the listener set at delivery time: callers set it right after update()
				UmengUpdateListener listener = updateListener;
				if (listener != null) {
					listener.onUpdateReturned(1, null);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * Shows nothing, unlike Umeng, which shows its update dialog.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
