/*
 * Static getters and setters for string, int and boolean values, each opening the named preference
 * file in private mode on every call.
 */
package com.raldero.cl.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

	private static SharedPreferences get(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String getStringPreference(Context context, String name, String key, String defValue) {
		// Returns defValue when the key is absent from that file.
		return get(context, name).getString(key, defValue);
	}

	/**
	 * commit writes synchronously before returning, so each setter blocks the calling thread until
	 * storage is written.
	 */
	public static void setStringPreferences(Context context, String name, String key, String value) {
		get(context, name).edit().putString(key, value).commit();
	}

	public static int getIntPreference(Context context, String name, String key, int defValue) {
		return get(context, name).getInt(key, defValue);
	}

	public static void setIntPreferences(Context context, String name, String key, int value) {
		get(context, name).edit().putInt(key, value).commit();
	}

	public static boolean getBooleanPreference(Context context, String name, String key, boolean defValue) {
		return get(context, name).getBoolean(key, defValue);
	}

	public static void setBooleanPreferences(Context context, String name, String key, boolean value) {
		get(context, name).edit().putBoolean(key, value).commit();
	}
}
