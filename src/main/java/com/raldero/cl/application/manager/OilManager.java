/*
 * Keeps a list of fuel records, newest first, persisted as JSON in the "user_config" preferences
 * under "oil_info". The list is loaded once by the private constructor and written back only in
 * exit, so changes made after that are lost unless exit runs. The list is static, so the static
 * getters work with no instance.
 */
package com.raldero.cl.application.manager;

import android.content.Context;

import com.raldero.cl.application.model.Oil;
import com.raldero.cl.util.PreferencesUtils;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OilManager {
	private Context mContext;

	private static OilManager mSingleton = null;

	/**
	 * The list is shared by every instance and by the static methods, and exit sets it to null.
	 */
	private static ArrayList<Oil> mOilQueue;
	private static final DecimalFormat df = new DecimalFormat(
			"########0.00");
	private static Gson mGson = null;

	private OilManager(Context context) {
		mContext = context;
		mOilQueue = new ArrayList<Oil>();

		String oilCache = PreferencesUtils.getStringPreference(mContext,
				"user_config", "oil_info", "");
		if (!StringUtils.isNull(oilCache)) {
			parserJsonData(oilCache);
		}
	}

	public static synchronized boolean init(Context context) {
		if (mSingleton != null) {
			return true;
		}

		try {
			mSingleton = new OilManager(context);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public final static synchronized OilManager getInstance(Context context) {
		if ((mSingleton == null)) {
			init(context);
		}
		return mSingleton;
	}

	public static void exit() {
		if (mSingleton != null) {
			mSingleton.saveToCache();

			mOilQueue.clear();
			mOilQueue = null;
			mSingleton = null;
		}
	}

	private void saveToCache() {
		if (mOilQueue != null) {
			if (mGson == null) {
				mGson = new Gson();
			}
			PreferencesUtils.setStringPreferences(mContext,
					"user_config", "oil_info",
					mGson.toJson(mOilQueue));
		}
	}

	public void addOilToQueue(Oil mOil) {
		if (mOilQueue == null) {
			mOilQueue = new ArrayList<Oil>();
		}
		// New records go in at index 0, so index 0 always holds the newest one, which
		// getLastMileage reads.
		mOilQueue.add(0, mOil);
	}

	public void removeOilFromQueue(Oil mOil) {
		if (mOilQueue != null) {
			mOilQueue.remove(mOil);
		}
	}

	/**
	 * Returns null when fewer than two records exist. Each adjacent pair gives the older record's
	 * litres per 100 mileage units. Example: the newest record at mileage 1500, then one at 1000
	 * with 40 litres, gives 40*100/500 = "8.00".
	 */
	public static String getOilAverage() {
		if (mOilQueue == null || mOilQueue.size() < 2) {
			return null;
		}

		int size = mOilQueue.size() - 1;
		double sum = 0.00;
		Oil curOil, lastOil;
		for (int i = 0; i < size; i++) {
			curOil = mOilQueue.get(i);
			lastOil = mOilQueue.get(i + 1);
			sum += (lastOil.liter * 100.0) / (curOil.mileage - lastOil.mileage);
		}
		return df.format(sum / size);
	}

	/**
	 * Callers receive the live list, not a copy.
	 */
	public static List<Oil> getOilQueue() {
		return (mOilQueue == null || mOilQueue.isEmpty()) ? null : mOilQueue;
	}

	public long getLastMileage() {
		return StringUtils.isEmpty(mOilQueue) ? 0 : mOilQueue.get(0).mileage;
	}

	private void parserJsonData(String jsonStr) {
		if (StringUtils.isNull(jsonStr)) {
			return;
		}

		try {
			Type type = new TypeToken<ArrayList<Oil>>() {
			}.getType();
			if (mGson == null) {
				mGson = new Gson();
			}
			// If the JSON is malformed, the exception is swallowed and the empty list made by the
			// constructor stays in place.
			mOilQueue = mGson.fromJson(jsonStr, type);
		} catch (Exception e) {
		}
	}
}
