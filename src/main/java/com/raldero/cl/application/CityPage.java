/*
 * Lets the user pick a city, either from a letter-indexed list with a pinned header or from the
 * located city, and hands its name and id back to the caller through setResult. initUI reads the
 * caller's extras, may start a location update, and asks LocationManager for the city list.
 * Progress arrives in two ways. handleTask shows loading or error states and, on success, rewrites
 * the cached response and asks for the list again. onReceive fills the location row on
 * "Locate_result" and, on "get_city_list", posts message 999 so mUIHandler can show the list and
 * index and load the cities into the adapter.
 */
package com.raldero.cl.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.adapter.CityAdapter;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.cache.ConfigCache;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.application.manager.MaintenanceManager;
import com.raldero.cl.application.model.City;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.render.view.MLetterView;
import com.raldero.cl.engine.render.view.MPageInfoView;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.engine.render.view.PinnedHeaderListView;
import com.raldero.cl.util.L;
import com.raldero.cl.util.StringUtils;

public class CityPage extends BasePage {
	/** 城市列表 */
	private PinnedHeaderListView mCityList;
	/** 城市列表适配器 */
	private CityAdapter mCityAdapter;
	/** 选择城市后是否更新城市信息. */
	private boolean needUpdateData;
	/** 整体加载页面信息显示. */
	private MPageInfoView mPageInfoView;
	/** 是否需要显示定位信息. */
	private boolean isNeedLocation;
	/** 定位城市显示. */
	private TextView city_Location;
	/** 定位城市名称. */
	private String cityName;
	/** 城市列表外层容器. */
	private RelativeLayout mCityListParent;

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		// The title bar colour is whatever string the caller passed in the "page_title_color"
		// extra.
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle("城市选择");
		mTitleBar.initLeftButton("", R.drawable.btn_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void initUI() {
		// The layout must be set before any findViewById call below, or those lookups find
		// nothing.
		setContentView(R.layout.city_page);
		mCityAdapter = new CityAdapter(this);
		mCityListParent = (RelativeLayout) findViewById(R.id.cityListParent);
		this.mCityList = (PinnedHeaderListView) findViewById(R.id.cityList);
		this.mCityList.setAdapter(mCityAdapter);
		this.mCityList.setPinnedHeaderView(getLayoutInflater().inflate(
				R.layout.list_short_header, mCityList, false));
		// The adapter is also the scroll listener, so list scrolling is reported to the same
		// object that holds the sections.
		this.mCityList.setOnScrollListener(mCityAdapter);
		this.mCityList.setVerticalScrollBarEnabled(false);
		this.mCityList.setOnItemClickListener(mCityListItemClickListener);
		city_Location = (TextView) findViewById(R.id.city_location);
		city_Location.setOnClickListener(mLocationClickListener);
		// A missing "needUpdate" extra counts as true. A missing "locationed" extra counts as
		// false, which hides the location row.
		needUpdateData = getIntent().getBooleanExtra("needUpdate", true);
		isNeedLocation = getIntent().getBooleanExtra("locationed", false);
		if (isNeedLocation) {
			city_Location.setText("定位城市: 正在定位...");
			// The "locating" text stays until a "Locate_result" broadcast reaches onReceive and
			// replaces it with the city name.
			LocationManager.getInstance(this).updateLocationInfo();
		} else {
			city_Location.setVisibility(View.GONE);
		}
		// mPageInfoView is assigned here, before the list request, because handleTask and
		// mUIHandler both use it to show loading and error states.
		initPageInfo();
		LocationManager.getInstance(this).updateCityList(this);
	}

	/**
	 * Retry repeats the same list request that initUI makes.
	 */
	private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {
		@Override
		public void doRetry() {
			LocationManager.getInstance(CityPage.this).updateCityList(
					CityPage.this);
		}
	};

	private void initPageInfo() {
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(doRetry);
	}

	/**
	 * Runs each time a city list arrives: it binds the adapter to the list, sets up a 27-entry
	 * side index and lets the adapter react to letter touches.
	 */
	private void showLetterList() {
		mCityAdapter.initParams(mCityList, true);
		MLetterView letterView = (MLetterView) findViewById(R.id.MyLetterListView01);
		// The first entry labels the hot-city group; the other 26 are the letters A to Z.
		String[] INDEXINDICATOR = { "热", "A", "B", "C", "D", "E", "F", "G",
				"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
				"T", "U", "V", "W", "X", "Y", "Z" };
		letterView.setINDEXINDICATOR(INDEXINDICATOR);
		letterView.setVisibility(View.VISIBLE);
		letterView.setOnTouchingLetterChangedListener(mCityAdapter);
	}

	/** 列表Item点击. */
	private AdapterView.OnItemClickListener mCityListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position is read back from the adapter and cast to City, and its name
			// and id become the result extras.
			City city = (City) mCityAdapter.getItem(position);
			Intent intent = new Intent();
			intent.putExtra("city_name", city.cityName);
			intent.putExtra("city_id", city.cityId);
			setResult(Activity.RESULT_OK, intent);
			// LocationManager's stored city is changed only when the caller did not pass
			// needUpdate=false.
			if (needUpdateData) {
				LocationManager.getInstance(CityPage.this).updateCityInfo(
						city.cityName, city.cityId);
			}
			// Maintenance data is reloaded for the chosen city whether or not needUpdateData is
			// set.
			MaintenanceManager.getInstance(CityPage.this).loadData(
					city.cityName);
			finish();
		}
	};

	@Override
	public void handleTask(Task task, int operation) {
		// A null task is ignored, so no view state changes.
		if (task == null)
			return;
		switch (operation) {
		case IEvent.OP_START:
		case IEvent.OP_ING:
			// Both the start and in-progress states show the full loading page.
			mPageInfoView.showLoadingPage();
			break;
		case IEvent.OP_SUCCESS:
			// Empty response data does nothing, and the loading page stays shown. Otherwise the
			// cache entry under this key is deleted, then written again with the new data, and the
			// list is requested once more.
			String cacheData = task.getData().toString();
			if (!StringUtils.isNull(cacheData)) {
				ConfigCache.delUrlCache("http://dealer.carportal.example/api/GetCityInfo.ashx?Hot=1");
				ConfigCache.setUrlCache(cacheData, "http://dealer.carportal.example/api/GetCityInfo.ashx?Hot=1");
				LocationManager.getInstance(CityPage.this).updateCityList(this);
			}
			break;
		case IEvent.OP_FAIL:
		case IEvent.OP_EXCEPTION:
			// A network error shows the error page, whose retry calls doRetry. Any other failure
			// shows the result view instead.
			if (task.isNetworkError()) {
				mPageInfoView.showLoadingError();
			} else {
				mPageInfoView.showLoadingResult();
			}
			break;
		default:
			break;
		}
	}

	private View.OnClickListener mLocationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//只有定位成功后,才关闭页面
			if (!StringUtils.isNull(cityName)) {
				// If setCity returns false, no result is set and the page still closes, so the
				// caller gets the default RESULT_CANCELED.
				boolean updateResult = LocationManager.getInstance(CityPage.this).setCity(cityName);
				if (updateResult) {
					Intent intent = new Intent();
					// Name and id are read back from LocationManager after setCity, so the result
					// carries what it stored rather than the raw located name.
					intent.putExtra("city_name",
							LocationManager.getInstance(CityPage.this).getCityName());
					intent.putExtra("city_id", LocationManager
							.getInstance(CityPage.this).getCityID());
					setResult(Activity.RESULT_OK, intent);
					MaintenanceManager.getInstance(CityPage.this).loadData(cityName);
				}
				finish();
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String actionString = intent.getAction();
		L.i("CityPage", actionString);
		if (actionString.equals("Locate_result")) {// 定位结果
			// The stored name enables the location row's click handler, which does nothing while
			// cityName is null or empty.
			cityName = intent.getStringExtra("city_name");
			city_Location.setText("定位城市: " + cityName);
			return;
		} else if (actionString.equals("get_city_list")) {
			// The list is not built here; a message is posted to mUIHandler, which shows it.
			mUIHandler.sendEmptyMessage(999);
		}
	}

	/**
	 * A Handler made with no Looper binds to the thread that creates the page, so handleMessage
	 * runs on the UI thread.
	 */
	private final Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			int id = message.what;
			switch (id) {
			case 999://获取到城市列表
				if (mPageInfoView != null) {
					mPageInfoView.hideLoadingInfo();
				}
				// The list container is made visible only once data exists.
				mCityListParent.setVisibility(View.VISIBLE);
				showLetterList();
				// The cities go into the adapter after showLetterList has bound it to the list and
				// index.
				mCityAdapter.setSectionAdapter(LocationManager.getInstance(
						CityPage.this).getCitys());
				break;
			default:
				break;
			}
		}
	};
}
