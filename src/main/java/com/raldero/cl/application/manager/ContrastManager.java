/*
 * Keeps the car models picked for comparison in a static list, restored from JSON in preferences
 * when the singleton is built and written back after each add or remove and on exit. init or
 * getInstance builds the singleton once. exit saves the list and drops the singleton, but the
 * static list stays, and getContrastQueue reads it without any instance.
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
 * 待对比的车型
 */
public class ContrastManager {
	private Context mContext;

	private static ContrastManager mSingleton = null;

	private static ArrayList<Models> mContrastQueue = new ArrayList<Models>();

	private ContrastManager(Context context) {
		mContext = context;
		// Cleared before loading, so building the singleton again after exit does not duplicate
		// the entries.
		mContrastQueue.clear();
		String contrastCache = PreferencesUtils.getStringPreference(mContext, "user_config", C.CONTRAST_INFO, "");
		if (!StringUtils.isNull(contrastCache)) {
			List<Models> contrast = new Gson().fromJson(contrastCache, new TypeToken<ArrayList<Models>>() {
			}.getType());
			mContrastQueue.addAll(contrast);
		}
	}

	public static synchronized boolean init(Context context) {
		if (mSingleton != null) {
			return true;
		}

		// An exception while loading, such as malformed JSON from Gson, leaves mSingleton null;
		// init returns false and getInstance returns null.
		try {
			mSingleton = new ContrastManager(context);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public final static synchronized ContrastManager getInstance(Context context) {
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
		PreferencesUtils.setStringPreferences(mContext, "user_config", C.CONTRAST_INFO, new Gson().toJson(mContrastQueue));
	}

	public void addContrastToQueue(Models mModels) {
		for (Models temp : mContrastQueue) {
			// Adding is idempotent by modelId: a model whose id is already queued is ignored and
			// nothing is saved.
			if (temp.modelId.equals(mModels.modelId)) {
				return;
			}
		}
		mContrastQueue.add(mModels);
		saveToCache();
	}

	public void removeContrastFromQueue(Models mModels) {
		// Removal goes through List.remove, which uses Models.equals, not the modelId match that
		// adding uses.
		mContrastQueue.remove(mModels);
		saveToCache();
	}

	/**
	 * Returns the live list itself, so changes made through it are saved only at the next add,
	 * remove or exit.
	 */
	public static List<Models> getContrastQueue() {
		return mContrastQueue;
	}
}
