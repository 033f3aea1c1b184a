/*
 * Shows a map centred on the device location and lets the user search for nearby places. initUI
 * adds a location overlay and asks LocationManager for a fix, which arrives in onReceiveLocation
 * and moves the map. toSearch opens a search popup whose listeners call handleSearch, which starts
 * NearbyResultPage with the query and, when known, the fix's accuracy and direction. The MapView
 * and the search history follow the activity lifecycle through the overridden callbacks.
 */
package com.raldero.cl.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.engine.io.RequestParams;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.engine.render.view.MapSearchView;
import com.raldero.cl.util.C;
import com.raldero.cl.util.StringUtils;
import com.raldero.cl.util.URLEncoder;

public class NearbyPage extends BasePage implements BDLocationListener {

	private String searchContent;

	private MapView mMapView;
	private MapController mMapController;
	/**
	 * Zoom level last set by this page; toBig and toSmall step from this value, not from whatever
	 * level the map currently shows.
	 */
	private float curZoomLevel = 14;

	private MapSearchView mMapSearchView;
	private PopupWindow mSearchViewWindow;

	/**
	 * Updated in place by each fix and read by handleSearch.
	 */
	private LocationData locData;
	private MyLocationOverlay myLocationOverlay;

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle(getIntent().getStringExtra("page_title"));
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void initUI() {
		setContentView(R.layout.neary_by_page);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapView.getController().setZoom(curZoomLevel);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(false);

		// 定位图标在地图上显示
		locData = new LocationData();
		// 定位图层
		myLocationOverlay = new MyLocationOverlay(mMapView);
		// 设置定位数据
		myLocationOverlay.setData(locData);
		// 添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		// 修改定位数据后刷新图层生效
		mMapView.refresh();

		// requestLocClick ignores its view argument, so passing null requests a fix as soon as the
		// UI is built.
		requestLocClick(null);
	}

	public void requestLocClick(View view) {
		// This page is passed in as the BDLocationListener, so fixes arrive in onReceiveLocation
		// until onDestroy stops them.
		LocationManager.getInstance(this).updateLocationInfo(this);
		MToastDialog.showMsg(this, "正在定位……");
	}

	// 创建搜索view
	public void toSearch(View view) {
		// The popup and the search view are built on first use and then reused, so listeners and
		// history carry over between openings.
		if (mSearchViewWindow == null) {
			if (mMapSearchView == null) {
				mMapSearchView = new MapSearchView(this);
				mMapSearchView.init(-3, mCloseListener, mOnKeyListener);
				mMapSearchView.setSearchListener(new MySearchListener());
			}
			mSearchViewWindow = new PopupWindow(mMapSearchView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			mSearchViewWindow.setOutsideTouchable(false);
			mSearchViewWindow.setFocusable(true);
		}

		if (!mSearchViewWindow.isShowing()) {
			mSearchViewWindow.showAtLocation((View) findViewById(R.id.neary_by_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mMapSearchView.requestFocus();
		}
	}

	// searchlistener
	private class MySearchListener implements MapSearchView.SearchListener {
		@Override
		public void search(View v, String str) {
			searchContent = str;
			handleSearch();
		}

		@Override
		public void clear(View v) {
			hideInputMethod(v);
			searchContent = null;
		}
	}

	/**
	 * An empty query only shows a prompt. Otherwise the query joins the history, the popup closes
	 * with the history saved, the result page starts, and the URL-encoded keyword goes to
	 * handleClientInfo with fixed pro and api values.
	 */
	private void handleSearch() {
		if (StringUtils.isNull(searchContent)) {
			MToastDialog.showMsg(this, "请输入搜索内容");
		} else {
			mMapSearchView.addSearchHistory(searchContent);
			if (mSearchViewWindow != null && mSearchViewWindow.isShowing()) {
				mSearchViewWindow.dismiss();
				mMapSearchView.saveHistory();
			}

			Intent toIntent = new Intent(this, NearbyResultPage.class);
			toIntent.putExtra("search_content", searchContent);
			// Both extras are sent only when accuracy and direction are non-zero, so a fix with
			// direction 0 sends neither of them.
			if (locData != null && locData.accuracy != 0 && locData.direction != 0) {
				toIntent.putExtra("accuracy", locData.accuracy);
				toIntent.putExtra("direction", locData.direction);
			}
			toIntent.putExtra("page_title_color", getIntent().getStringExtra("page_title_color"));
			startActivity(toIntent);

			// 获取clientinfo
			RequestParams params = new RequestParams();
			params.put("pro", "nearby");
			params.put("api", "nearby");
			params.put("keyword", URLEncoder.urlEncoder(searchContent));
			handleClientInfo(params);
		}
	}

	private final View.OnClickListener mCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mSearchViewWindow != null && mSearchViewWindow.isShowing()) {
				mSearchViewWindow.dismiss();
				mMapSearchView.saveHistory();
			}
		}
	};

	private final View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only key-up events act, so one press handles back or enter once; returning false
			// lets the view go on processing the key.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (keyCode == KeyEvent.KEYCODE_BACK && mSearchViewWindow != null && mSearchViewWindow.isShowing()) {
					mSearchViewWindow.dismiss();
					mMapSearchView.saveHistory();
				}

				if (keyCode == KeyEvent.KEYCODE_ENTER && v instanceof EditText) {
					searchContent = ((EditText) v).getText().toString();
					handleSearch();
				}
			}
			return false;
		}
	};

	/**
	 * 放大地图缩放级别
	 */
	public void toBig(View view) {
		if (mMapView != null && mMapController != null) {
			// Each press adds one level and clamps at C.MAP_MAX_ZOOM; from the initial 14, the
			// first press sets 15 unless the maximum is lower.
			curZoomLevel += 1;
			if (curZoomLevel > C.MAP_MAX_ZOOM) {
				curZoomLevel = C.MAP_MAX_ZOOM;
			}
			mMapController.setZoom(curZoomLevel);
		}
	}

	/**
	 * 缩小地图缩放级别
	 */
	public void toSmall(View view) {
		if (mMapView != null && mMapController != null) {
			// Mirrors toBig, clamping at C.MAP_MIN_ZOOM.
			curZoomLevel -= 1;
			if (curZoomLevel < C.MAP_MIN_ZOOM) {
				curZoomLevel = C.MAP_MIN_ZOOM;
			}
			mMapController.setZoom(curZoomLevel);
		}
	}

	@Override
	protected void onPause() {
		// History is saved here so that queries added in the popup survive leaving the page.
		mMapView.onPause();
		if (mMapSearchView != null) {
			mMapSearchView.saveHistory();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mSearchViewWindow != null && mSearchViewWindow.isShowing()) {
			mMapSearchView.requestFocus();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location updates for this listener are stopped before the MapView is destroyed.
		LocationManager.getInstance(this).stopLocationInfo(this);
		mMapView.destroy();
		super.onDestroy();
	}

	/**
	 * ViewState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView writes its own state into the same bundle and reads it back in
		// onRestoreInstanceState.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null location is ignored. GeoPoint takes integer microdegrees, so a latitude of 30.5
		// becomes 30500000. The radius is stored as accuracy and getDerect as direction before the
		// overlay is updated and the map animates to the point.
		if (location != null) {
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);
			mMapView.refresh();
			mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

}
