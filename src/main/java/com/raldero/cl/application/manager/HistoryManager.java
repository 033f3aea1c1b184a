/*
 * Keeps the recently viewed car models in a static list, newest first and capped at
 * C.MAX_HISTORY_COUNT. The list is restored from JSON in preferences when the singleton is built,
 * saved after each add, and saved again by exit before the singleton is dropped. getHistoryQueue
 * reports an empty history as null.
 */
package com.raldero.cl.application.manager;

import android.content.Context;

import com.raldero.cl.application.model.Models;
import com.raldero.cl.util.C;
import com.raldero.cl.util.PreferencesUtils;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近浏览的车型
 */
public class HistoryManager {
	private Context mContext;

	private static HistoryManager mSingleton = null;

	private static ArrayList<Models> mHistoryQueue = new ArrayList<Models>();

	private HistoryManager(Context context) {
		mContext = context;
		// Cleared before loading, so a rebuild after exit does not duplicate the entries.
		mHistoryQueue.clear();
		String historyCache = PreferencesUtils.getStringPreference(mContext, "user_config", C.HISTORY_INFO, "");
		if (!StringUtils.isNull(historyCache)) {
			List<Models> history = new Gson().fromJson(historyCache, new TypeToken<ArrayList<Models>>() {
			}.getType());
			mHistoryQueue.addAll(history);
		}
	}

	public static synchronized boolean init(Context context) {
		if (mSingleton != null) {
			return true;
		}

		try {
			mSingleton = new HistoryManager(context);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public final static synchronized HistoryManager getInstance(Context context) {
		if ((mSingleton == null)) {
			init(context);
		}
		return mSingleton;
	}

	public static void exit() {
		if (mSingleton != null) {
			mSingleton.saveToCache();
			mSingleton = null;
		}
	}

	private void saveToCache() {
		PreferencesUtils.setStringPreferences(mContext, "user_config", C.HISTORY_INFO, new Gson().toJson(mHistoryQueue));
	}

	public void addHistoryToQueue(Models mModels) {
		// Walks backwards so that removing an entry does not shift indexes still to be checked;
		// every entry with the same modelId goes.
		for (int i = mHistoryQueue.size() - 1; i >= 0; i--) {
			if (mHistoryQueue.get(i).modelId.equals(mModels.modelId)) {
				mHistoryQueue.remove(i);
			}
		}
		// Inserted at the front and then trimmed from the tail. With a cap of 3, [B,A,C] plus A
		// gives [A,B,C], and adding D then gives [D,A,B,C], trimmed to [D,A,B].
		mHistoryQueue.add(0, mModels);
		while (mHistoryQueue.size() > C.MAX_HISTORY_COUNT) {
			mHistoryQueue.remove(C.MAX_HISTORY_COUNT);
		}
		saveToCache();
	}

	/**
	 * 无记录时返回null
	 */
	public static List<Models> getHistoryQueue() {
		return mHistoryQueue.isEmpty() ? null : mHistoryQueue;
	}
}
