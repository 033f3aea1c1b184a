/*
 * Holds the chosen city in preferences, the city list parsed from a cached JSON answer, and the
 * latest location fix. updateCityList parses the cached list, or when nothing is cached queues a
 * Task on IOManager; on success handleTask stores the body and calls updateCityList again, which
 * then parses and broadcasts. Location requests start the client on demand, and onReceiveLocation
 * stores the fix, sends at most one pending broadcast and hands the fix once to each queued
 * listener.
 */
package com.raldero.cl.application.manager;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.raldero.cl.application.cache.ConfigCache;
import com.raldero.cl.application.model.City;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.IEventHandler;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.util.C;
import com.raldero.cl.util.L;
import com.raldero.cl.util.PreferencesUtils;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 当前城市、城市列表与定位
 */
public class LocationManager implements IEventHandler, BDLocationListener {
	private static final String mTag = "LocationManager";
	private static final String CITY_LIST_URL = "http://dealer.carportal.example/api/GetCityInfo.ashx?Hot=1";
	private static final String DEFAULT_CITY = "北京";
	private static final String HOT_CITY = "热门城市";

	private static LocationManager mSingleton = null;
	private Context mContext;
	private List<City> mCitys;

	private LocationClient mLocationClient;
	private BDLocation mLocation;
	private boolean mNeedBroadcast;
	// 每次定位只回调一次
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

	private LocationManager(Context context) {
		// The application context is kept rather than the given one, and the client reports each
		// fix back to onReceiveLocation.
		mContext = context.getApplicationContext();
		mLocationClient = new LocationClient(mContext);
		mLocationClient.registerLocationListener(this);
	}

	public static synchronized boolean init(Context context) {
		if (mSingleton != null) {
			return true;
		}

		try {
			mSingleton = new LocationManager(context);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public final static synchronized LocationManager getInstance(Context context) {
		// When construction throws, init returns false and this returns null instead of
		// propagating the exception.
		if ((mSingleton == null) && (!init(context))) {
			if (L.ERROR) {
				L.e(mTag, "Failed to init itself");
			}
		}
		return mSingleton;
	}

	public String getCityName() {
		return PreferencesUtils.getStringPreference(mContext, "user_config", C.CITY_NAME, DEFAULT_CITY);
	}

	public String getCityID() {
		String cityId = PreferencesUtils.getStringPreference(mContext, "user_config", C.CITY_ID, "");
		if (StringUtils.isNull(cityId)) {
			// 未选过城市: 默认城市的id取自城市列表
			City city = findCity(getCityName());
			// Stays empty while the city list is not loaded or has no city with the stored name.
			cityId = (city == null) ? cityId : city.cityId;
		}
		return cityId;
	}

	public void updateCityInfo(String cityName, String cityId) {
		PreferencesUtils.setStringPreferences(mContext, "user_config", C.CITY_NAME, cityName);
		PreferencesUtils.setStringPreferences(mContext, "user_config", C.CITY_ID, cityId);
	}

	public boolean setCity(String cityName) {
		City city = findCity(cityName);
		if (city != null) {
			updateCityInfo(city.cityName, city.cityId);
		}
		return city != null;
	}

	private City findCity(String cityName) {
		if (mCitys != null) {
			for (City city : mCitys) {
				// Exact match, so 北京市 would not find 北京; onReceiveLocation strips that suffix
				// before broadcasting a located city.
				if (city.cityName.equals(cityName)) {
					return city;
				}
			}
		}
		return null;
	}

	public List<City> getCitys() {
		return mCitys;
	}

	/**
	 * 有缓存时解析并广播get_city_list，否则请求城市列表
	 */
	public void updateCityList(IEventHandler handler) {
		String cacheData = ConfigCache.getUrlCache(CITY_LIST_URL);
		if (StringUtils.isNull(cacheData)) {
			Task t = new Task(CITY_LIST_URL, CITY_LIST_URL);
			t.setOwner(handler == null ? this : handler);
			IOManager.getInstance().addTask(t);
		} else {
			// A cached body that fails to parse is deleted so the next call fetches it again; the
			// broadcast is still sent, and mCitys is then an empty list because parsing replaces
			// it before it can fail.
			if (!parserJsonData(cacheData)) {
				ConfigCache.delUrlCache(CITY_LIST_URL);
			}
			mContext.sendBroadcast(new Intent(C.GET_CITY_LIST));
		}
	}

	@Override
	public void handleTask(Task task, int operation) {
		if (operation == IEvent.OP_SUCCESS) {
			// Only success is handled, so a failed request leaves no cache and no broadcast. A
			// caller that passed its own handler gets the answer instead of this method, and
			// nothing is stored here.
			ConfigCache.setUrlCache(task.getData().toString(), CITY_LIST_URL);
			updateCityList(this);
		}
	}

	// 热门城市在前，其余按字母排序
	private boolean parserJsonData(String jsonStr) {
		mCitys = new ArrayList<City>();
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<City>>() {
			}.getType();
			JsonObject json = JsonParser.parseString(jsonStr).getAsJsonObject();
			// A missing hotcity or general key makes Gson return null, the loop or the sort then
			// throws, and the catch turns that into false.
			List<City> hotCitys = gson.fromJson(json.get("hotcity"), type);
			List<City> citys = gson.fromJson(json.get("general"), type);
			for (City city : hotCitys) {
				city.Letter = HOT_CITY;
			}
			// Collections.sort is stable, so cities with the same Letter keep the server's order.
			Collections.sort(citys, new Comparator<City>() {
				@Override
				public int compare(City c1, City c2) {
					return c1.Letter.compareTo(c2.Letter);
				}
			});
			mCitys.addAll(hotCitys);
			mCitys.addAll(citys);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 定位当前城市，结果以Locate_result广播
	 */
	public void updateLocationInfo() {
		mNeedBroadcast = true;
		requestLocation();
	}

	/**
	 * The listener is added at most once and is called for the next fix only, then dropped;
	 * stopLocationInfo removes it before that.
	 */
	public void updateLocationInfo(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
		requestLocation();
	}

	public void stopLocationInfo(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	private void requestLocation() {
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		mLocationClient.requestLocation();
	}

	public boolean needLocation() {
		return mLocation == null;
	}

	public double getLatitude() {
		// 0 also stands for no fix; needLocation tells the two apart.
		return (mLocation == null) ? 0 : mLocation.getLatitude();
	}

	public double getLontitude() {
		return (mLocation == null) ? 0 : mLocation.getLongitude();
	}

	public String getLocationAddress() {
		return (mLocation == null) ? null : mLocation.getAddrStr();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		mLocation = location;
		// The flag is cleared before broadcasting, so several updateLocationInfo() calls before
		// one fix give a single broadcast.
		if (mNeedBroadcast) {
			mNeedBroadcast = false;
			String city = location.getCity();
			// For example, 上海市 becomes 上海; a null city is sent as a null extra.
			if (city != null && city.endsWith("市")) {
				city = city.substring(0, city.length() - 1);
			}
			mContext.sendBroadcast(new Intent(C.LOCATE_RESULT).putExtra(C.CITY_NAME, city));
		}
		// Copying and clearing before calling out means a listener that registers again from its
		// callback waits for the next fix instead of being called again now or disturbing this
		// loop.
		List<BDLocationListener> listeners = new ArrayList<BDLocationListener>(mListeners);
		mListeners.clear();
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}
}
