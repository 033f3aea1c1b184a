/*
 * Thin wrappers over android.util.Log, each gated by its own public static flag per level; all
 * flags start true.
 */
package com.raldero.cl.util;

import android.util.Log;

/**
 * 日志开关
 */
public class L {
	public static boolean DEBUG = true;
	public static boolean INFO = true;
	public static boolean WARN = true;
	public static boolean ERROR = true;

	public static void turnOff() {
		// Turns every level off at once; turning one back on takes assigning its field directly.
		DEBUG = INFO = WARN = ERROR = false;
	}

	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (INFO)
			Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (WARN)
			Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (ERROR)
			Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		if (ERROR)
			Log.e(tag, msg, t);
	}
}
