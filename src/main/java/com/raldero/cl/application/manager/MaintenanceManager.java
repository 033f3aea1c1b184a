/*
 * Keeps a single process-wide record of city information, parsed from a JSON response, and hands
 * its fields to views, with placeholder text whenever no record exists. The constructor restores
 * the record from a cached response, and loadData queues a network request for a city. The IO
 * layer then calls handleTask, which swaps in a matching response, rewrites the cache and sends
 * the "maintenance_state" broadcast so that views can refresh. Getters read the shared
 * mTenanceTemp with no locking, while loadData, init and getInstance are synchronized.
 */
package com.raldero.cl.application.manager;

import android.content.Context;
import android.content.Intent;

import com.raldero.cl.R;
import com.raldero.cl.application.cache.ConfigCache;
import com.raldero.cl.application.model.TenanceTemp;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.IEventHandler;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.util.C;
import com.raldero.cl.util.DateUtils;
import com.raldero.cl.util.L;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;

public class MaintenanceManager implements IEventHandler {
	private static final String mTag = "MaintenanceManager";

	private Context mContext;

	private static MaintenanceManager mSingleton = null;
	/**
	 * Stays null until a parse succeeds, or after loadData drops data for another city; each
	 * getter checks it and returns its own placeholder.
	 */
	private TenanceTemp mTenanceTemp;
	private String date, week;

	private HashMap<String, Integer> mWeatherPics;

	private MaintenanceManager(Context context) {
		mContext = context;

		// DateUtils.getDate must yield at least two comma-separated parts; with fewer, the array
		// access throws, init catches it and returns false.
		String[] dates = DateUtils.getDate().split(",");
		date = dates[0];
		week = dates[1];

		// The cache key is the request URL without a city name, so one slot holds whichever city's
		// response was stored last.
		String cacheData = ConfigCache.getUrlCache("http://bbs.carinfo.example/api/getcityinfo.php?cityname=", true);
		if (!StringUtils.isNull(cacheData)) {
			mTenanceTemp = parserJsonData(cacheData);
		}

		initWeatherPics();
	}

	/**
	 * Maps image file names from the response to drawable ids; a name outside this table gives
	 * null, which the image getters turn into C.INVALID.
	 */
	private void initWeatherPics() {
		if (mWeatherPics == null || mWeatherPics.isEmpty()) {
			mWeatherPics = new HashMap<String, Integer>();
			mWeatherPics.put("d00.gif", R.drawable.d00);
			mWeatherPics.put("d01.gif", R.drawable.d01);
			mWeatherPics.put("d02.gif", R.drawable.d02);
			mWeatherPics.put("d03.gif", R.drawable.d03);
			mWeatherPics.put("d04.gif", R.drawable.d04);
			mWeatherPics.put("d05.gif", R.drawable.d05);
			mWeatherPics.put("d06.gif", R.drawable.d06);
			mWeatherPics.put("d07.gif", R.drawable.d07);
			mWeatherPics.put("d08.gif", R.drawable.d08);
			mWeatherPics.put("d09.gif", R.drawable.d09);
			mWeatherPics.put("d10.gif", R.drawable.d10);
			mWeatherPics.put("d11.gif", R.drawable.d11);
			mWeatherPics.put("d12.gif", R.drawable.d12);
			mWeatherPics.put("d13.gif", R.drawable.d13);
			mWeatherPics.put("d14.gif", R.drawable.d14);
			mWeatherPics.put("d15.gif", R.drawable.d15);
			mWeatherPics.put("d16.gif", R.drawable.d16);
			mWeatherPics.put("d17.gif", R.drawable.d17);
			mWeatherPics.put("d18.gif", R.drawable.d18);
			mWeatherPics.put("d19.gif", R.drawable.d19);
			mWeatherPics.put("d20.gif", R.drawable.d20);
			mWeatherPics.put("d21.gif", R.drawable.d21);
			mWeatherPics.put("d22.gif", R.drawable.d22);
			mWeatherPics.put("d23.gif", R.drawable.d23);
			mWeatherPics.put("d24.gif", R.drawable.d24);
			mWeatherPics.put("d25.gif", R.drawable.d25);
			mWeatherPics.put("d26.gif", R.drawable.d26);
			mWeatherPics.put("d27.gif", R.drawable.d27);
			mWeatherPics.put("d28.gif", R.drawable.d28);
			mWeatherPics.put("d29.gif", R.drawable.d29);
			mWeatherPics.put("d30.gif", R.drawable.d30);
			mWeatherPics.put("d31.gif", R.drawable.d31);
			mWeatherPics.put("d53.gif", R.drawable.d53);
		}
	}

	/**
	 * Builds the instance only once; a constructor exception leaves mSingleton null and reports
	 * false.
	 */
	public static synchronized boolean init(Context context) {
		if (mSingleton != null) {
			return true;
		}

		try {
			mSingleton = new MaintenanceManager(context);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Only drops the reference; the next getInstance builds a new instance, which reads the date
	 * and the cache again.
	 */
	public static void exit() {
		if (mSingleton != null) {
			mSingleton = null;
		}
	}

	/**
	 * Returns null when construction fails, so callers that dereference the result at once would
	 * throw.
	 */
	public final static synchronized MaintenanceManager getInstance(
			Context context) {
		if ((mSingleton == null) && (!init(context))) {
			if (L.ERROR) {
				L.e(mTag, "Failed to init itself");
			}
		}
		return mSingleton;
	}

	public String getDate() {
		return date;
	}

	public String getWeek() {
		return week;
	}

	/**
	 * Gives "--" with no record and "不限行" when either number is missing or not an integer;
	 * otherwise it joins both numbers, e.g. "3" and "8" with "," gives "3,8".
	 */
	public Object getXX(String splitStr) {
		String s = "--";

		if (mTenanceTemp == null) {
			return s;
		}
		if (mTenanceTemp.limitnum1 == null || mTenanceTemp.limitnum2 == null) {
			s = "不限行";
			return s;
		}

		s = "不限行";
		// The parse results are discarded; the calls only check that both values are integers.
		try {
			Integer.parseInt(mTenanceTemp.limitnum1);
			Integer.parseInt(mTenanceTemp.limitnum2);
			s = mTenanceTemp.limitnum1 + splitStr + mTenanceTemp.limitnum2;
		} catch (Exception e) {
			s = "不限行";
		}

		return s;
	}

	public String getOil93() {
		return (mTenanceTemp == null) ? "00.0" : mTenanceTemp.oil93;
	}

	public String getOil97() {
		return (mTenanceTemp == null) ? "00.0" : mTenanceTemp.oil97;
	}

	public String getOil0() {
		return (mTenanceTemp == null) ? "00.0" : mTenanceTemp.oil0;
	}

	public String getJstatus() {
		return (mTenanceTemp == null) ? "-" : mTenanceTemp.jstatus;
	}

	/**
	 * A null map lookup fails on unboxing to int, and the catch turns that into C.INVALID;
	 * getMdimg and getHdimg work the same way.
	 */
	public int getJdimg() {
		if (mTenanceTemp == null) {
			return C.INVALID;
		}

		try {
			return mWeatherPics.get(mTenanceTemp.jdimg);
		} catch (Exception e) {
			return C.INVALID;
		}
	}

	public String getJnimg() {
		return (mTenanceTemp == null) ? "-" : mTenanceTemp.jnimg;
	}

	public String getJtemp() {
		return (mTenanceTemp == null) ? "--~--" : mTenanceTemp.jtemp;
	}

	public String getMstatus() {
		return (mTenanceTemp == null) ? "-" : mTenanceTemp.mstatus;
	}

	public int getMdimg() {
		if (mTenanceTemp == null) {
			return C.INVALID;
		}

		try {
			return mWeatherPics.get(mTenanceTemp.mdimg);
		} catch (Exception e) {
			return C.INVALID;
		}
	}

	public String getMnimg() {
		return (mTenanceTemp == null) ? "-" : mTenanceTemp.mnimg;
	}

	public String getMtemp() {
		return (mTenanceTemp == null) ? "--~--" : mTenanceTemp.mtemp;
	}

	public String getHstatus() {
		return (mTenanceTemp == null) ? "-" : mTenanceTemp.hstatus;
	}

	public int getHdimg() {
		if (mTenanceTemp == null) {
			return C.INVALID;
		}

		try {
			return mWeatherPics.get(mTenanceTemp.hdimg);
		} catch (Exception e) {
			return C.INVALID;
		}
	}

	public String getHnimg() {
		return (mTenanceTemp == null) ? "-" : mTenanceTemp.hnimg;
	}

	public String getHtemp() {
		return (mTenanceTemp == null) ? "--~--" : mTenanceTemp.htemp;
	}

	public String getXiche() {
		return (mTenanceTemp == null) ? "暂未获取" : mTenanceTemp.xiche;
	}

	public String getAqi() {
		return (mTenanceTemp == null) ? "---" : mTenanceTemp.aqi;
	}

	/**
	 * Example: aqi "80" is above 75 and at most 115, so it gets nav_aqi_115; a missing record or a
	 * non-numeric value throws inside the try and leaves white.
	 */
	public int getAqiColor() {
		int color = R.color.white;
		try {
			int aqiIndex = Integer.parseInt(mTenanceTemp.aqi);
			if (aqiIndex <= 35) {
				color = R.color.nav_aqi_35;
			} else if (aqiIndex <= 75) {
				color = R.color.nav_aqi_75;
			} else if (aqiIndex <= 115) {
				color = R.color.nav_aqi_115;
			} else if (aqiIndex <= 150) {
				color = R.color.nav_aqi_150;
			} else if (aqiIndex <= 250) {
				color = R.color.nav_aqi_250;
			} else if (aqiIndex <= 350) {
				color = R.color.nav_aqi_350;
			} else if (aqiIndex <= 500) {
				color = R.color.nav_aqi_500;
			} else {
				color = R.color.nav_aqi_999;
			}
		} catch (Exception e) {
			color = R.color.white;
		}
		return color;
	}

	public String getAqiTip() {
		return (mTenanceTemp == null) ? "暂未获取" : mTenanceTemp.quality;
	}

	/**
	 * Returns null for blank input or when Gson throws, because the exception is swallowed.
	 */
	private TenanceTemp parserJsonData(String jsonStr) {
		TenanceTemp mTenanceTemp = null;
		if (StringUtils.isNull(jsonStr)) {
			return null;
		}

		try {
			Gson mGson = new Gson();
			mTenanceTemp = mGson.fromJson(jsonStr, TenanceTemp.class);
		} catch (Exception e) {
		}
		return mTenanceTemp;
	}

	/**
	 * A blank cityName is replaced by the city from LocationManager before both the request and
	 * the match checks use it.
	 */
	public synchronized void loadData(String cityName) {
		if (StringUtils.isNull(cityName)) {
			cityName = LocationManager.getInstance(mContext).getCityName();
		}

		// The city name is the task element, which handleTask later compares against the parsed
		// cityname; setOwner routes the result back to handleTask.
		Task t = new Task(cityName, "http://bbs.carinfo.example/api/getcityinfo.php?cityname=" + cityName);
		t.setOwner(this);
		IOManager.getInstance().addTask(t);

		// While the request runs, a cached record is loaded, and listeners are told at once only
		// if its city matches.
		if (mTenanceTemp == null) {
			String cacheData = ConfigCache.getUrlCache("http://bbs.carinfo.example/api/getcityinfo.php?cityname=",
					true);
			if (!StringUtils.isNull(cacheData)) {
				mTenanceTemp = parserJsonData(cacheData);
				// The match is a substring test in either direction, so "North Bay" and "North"
				// count as the same city; a cached record for another city stays in memory anyway.
				if (mTenanceTemp != null && (mTenanceTemp.cityname.contains(cityName)
						|| cityName.contains(mTenanceTemp.cityname))) {
					Intent intent = new Intent();
					intent.setAction("maintenance_state");
					mContext.sendBroadcast(intent);
				}
			}
		} else if (!mTenanceTemp.cityname.contains(cityName)
				&& !cityName.contains(mTenanceTemp.cityname)) {
			// cached data belongs to another city
			mTenanceTemp = null;
			ConfigCache.delUrlCache("http://bbs.carinfo.example/api/getcityinfo.php?cityname=");
		}
	}

	/**
	 * Only IEvent.OP_SUCCESS, OP_FAIL and OP_EXCEPTION are handled; other operation codes do
	 * nothing.
	 */
	@Override
	public void handleTask(Task task, int operation) {
		if (task == null) {
			return;
		}

		if (operation == IEvent.OP_SUCCESS) {
			String data = task.getData().toString();
			TenanceTemp mTenanceTemp = parserJsonData(data);
			// An exact equals is required here, unlike the substring test in loadData, so a reply
			// whose cityname differs from the requested name is not stored.
			if (mTenanceTemp != null && mTenanceTemp.cityname.equals(task.getElement())) {
				this.mTenanceTemp = mTenanceTemp;
				// The old entry is deleted before the raw response is stored under the same
				// city-less key.
				ConfigCache.delUrlCache("http://bbs.carinfo.example/api/getcityinfo.php?cityname=");
				ConfigCache.setUrlCache(data, "http://bbs.carinfo.example/api/getcityinfo.php?cityname=");
			}

			// The broadcast goes out even when the reply was rejected, so listeners refresh using
			// whatever record is still held.
			Intent intent = new Intent();
			intent.setAction("maintenance_state");
			mContext.sendBroadcast(intent);
		} else if (operation == IEvent.OP_FAIL
				|| operation == IEvent.OP_EXCEPTION) {
			MToastDialog.showMsg(mContext, "天气等信息获取失败...");
		}
	}
}
