/*
 * Shows messages through one shared Toast, created on first use with the application context and
 * then reused with its text and duration replaced each time. hideSameToast cancels it and clears
 * the field.
 */
package com.raldero.cl.engine.render.dialog;

import android.content.Context;
import android.widget.Toast;

public class MToastDialog {
	/**
	 * These match Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so either set of constants works as
	 * showTime.
	 */
	public static final int LENGTH_SHORT = 0;
	public static final int LENGTH_LONG = 1;

	private static Toast mToast = null;

	public static void showMsg(Context context, String msg) {
		showMsg(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showMsg(Context context, String msg, int showTime) {
		showSameToast(context, msg, showTime);
	}

	public static void showSameToast(Context context, String msg) {
		showSameToast(context, msg, Toast.LENGTH_LONG);
	}

	public static void showSameToast(Context context, String msg, int showTime) {
		if (mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), "", showTime);
		}
		mToast.setText(msg);
		mToast.setDuration(showTime);
		mToast.show();
	}

	public static void hideSameToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
	
}
