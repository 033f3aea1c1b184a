/*
 * Finds points of interest near the user that match the search text passed in the intent, and
 * shows them as a list or on a map. initUI either reuses the accuracy and direction passed in,
 * together with LocationManager's stored coordinates, or asks for a fresh fix. Each fix lands in
 * onReceiveLocation, which fills locData and calls handleSearch. The nearby search result comes
 * back through MySearchListener, whose MyOverlay.setData feeds both the map and the list adapter.
 * Tapping a list row or map marker opens a detail panel, and its route button starts
 * NearbyRouteResultPage with the chosen point; locData is the shared location read by the search,
 * the detail panel and the route hand-off.
 */
package com.raldero.cl.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.raldero.cl.R;
import com.raldero.cl.application.adapter.PoiListAdapter;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.view.MPageInfoView;
import com.raldero.cl.util.StringUtils;

import java.util.ArrayList;

/**
 * Also acts as the location listener handed to LocationManager, so location fixes arrive in
 * onReceiveLocation below.
 */
public class NearbyResultPage extends BasePage implements BDLocationListener {
    /**
     * 该页面包含地图，必须要继承BasePage类，并且覆盖需要的生命周期函数：onPause() onResume()
     * onDestory() onSaveInstanceState()以及onRestoreInstanceState()以确保MapView能够正确响应生命周期
     */
    private MapView mMapView = null;// 地图View
    /**
     * Holds the current results; toggling between list and map is blocked while it has no items.
     */
    private PoiListAdapter mPoiListAdapter;
    private ListView mPoiListView;
    private TextView mListType, mMapType;
    private MapController mMapController;
    private LocationData locData; // 定位数据
    private MyLocationOverlay myLocationOverlay;// 自定义定位图层
    private MPageInfoView mPageInfoView; // 页面加载信息展示view
    /**
     * Last chosen view mode, reapplied by MyOverlay.setData after every result so a new search
     * keeps the mode; it starts false, so the first result is shown as a list.
     */
    private boolean isShowMap;
    /**
     * mapPoiView is the POI detail panel, looked up lazily in popPoiDetail, so it stays null until
     * the first detail is shown and the listeners check for that.
     */
    private View poiMapParent, mapPoiView;
    /**
     * Tapping the map hides an open detail panel; double and long clicks are ignored.
     */
    private final MKMapTouchListener mapTouchListener = new MKMapTouchListener() {

        @Override
        public void onMapClick(GeoPoint pt) {
            if (mapPoiView != null && mapPoiView.getVisibility() == View.VISIBLE) {
                mapPoiView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onMapDoubleClick(GeoPoint pt) {

        }

        @Override
        public void onMapLongClick(GeoPoint pt) {

        }
    };
    /**
     * Shared by both title tabs: the list tab's id selects the list and any other id (the map tab)
     * selects the map.
     */
    private final View.OnClickListener showTypeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 没有获取到数据,不让点击切换
            if (mPoiListAdapter == null || mPoiListAdapter.getCount() <= 0) {
                MToastDialog.showMsg(NearbyResultPage.this, "正在获取数据,请稍候...");
                return;
            }
            changeMapType(v.getId() != R.id.neary_by_list);
        }
    };
    private String searchContent;
    /**
     * Search radius passed unchanged to poiSearchNearBy on each search.
     */
    private int radius = 5000;
    private MKSearch mMKSearch = null;
    /**
     * 用MKSearchListener接收到MKSearch的结果进行相应处理
     */
    private MySearchListener mMySearchListener;
    /**
     * Given to the list adapter and to the detail panel's route button; in both, the view's tag
     * must hold the MKPoiInfo to act on.
     */
    private final View.OnClickListener loadRouteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MKPoiInfo mMKPoiInfo = (MKPoiInfo) v.getTag();
            // While the list is showing, the first tap switches to the map and opens the detail
            // panel; only a tap made with the map showing opens the route page.
            if (mPoiListView.getVisibility() == View.VISIBLE) {
                changeMapType(true);
                popPoiDetail(mMKPoiInfo);
            } else {
                // 跳转到驾车路线页面
                Intent toIntent = new Intent(NearbyResultPage.this, NearbyRouteResultPage.class);
                if (locData != null) {
                    // Accuracy and direction are forwarded only when both are nonzero, which is
                    // the same test the route page uses to skip a new location fix.
                    if (locData.accuracy != 0 && locData.direction != 0) {

                        toIntent.putExtra("accuracy", locData.accuracy);
                        toIntent.putExtra("direction", locData.direction);
                    }
                }
                // Coordinates go as integer microdegrees under the keys the route page reads; if
                // either is absent there it defaults to -1 and closes.
                toIntent.putExtra("latitude", mMKPoiInfo.pt.getLatitudeE6());
                toIntent.putExtra("longtitude", mMKPoiInfo.pt.getLongitudeE6());
                toIntent.putExtra("page_title_color", getIntent().getStringExtra("page_title_color"));
                startActivity(toIntent);
            }
        }
    };

    /**
     * 自定义标题栏
     */
    @Override
    public void initTitleBar() {
        // Each view is looked up and wired only once, so repeated calls do not replace listeners
        // or the adapter.
        if (mListType == null) {
            mListType = (TextView) findViewById(R.id.neary_by_list);
            mListType.setOnClickListener(showTypeListener);
        }
        if (mMapType == null) {
            mMapType = (TextView) findViewById(R.id.neary_by_map);
            mMapType.setOnClickListener(showTypeListener);
        }

        // 获取地图布局
        if (poiMapParent == null) {
            poiMapParent = findViewById(R.id.map_poi_map_parent);
        }

        // 初始化poi列表
        if (this.mPoiListView == null) {
            mPoiListView = (ListView) findViewById(R.id.map_poi_list);
            // The adapter receives locData and the route listener at creation.
            mPoiListAdapter = new PoiListAdapter(this, locData, this.loadRouteListener);
            mPoiListView.setAdapter(mPoiListAdapter);
        }

    }

    public void toBack(View v) {
        finish();
    }

    @Override
    public void initUI() {
        // Layout, page info view and search text come first; the map is only set up when there is
        // something to search for.
        setContentView(R.layout.neary_by_result_page);
        // 初始化页面加载监听view
        initPageInfo();
        // 获取搜索内容
        searchContent = getIntent().getStringExtra("search_content");
        // 没有待搜索内容,finish退出
        if (StringUtils.isNull(searchContent)) {
            // On this path the page closes with mMapView still null, which onDestroy checks for.
            MToastDialog.showMsg(this, "未接收到待搜索兴趣点");
            finish();
        } else {
            // 获取地图控件引用
            mMapView = (MapView) findViewById(R.id.bmapView);
            mMapController = mMapView.getController();
            // Zoom level is fixed here; results later only move the centre with animateTo.
            mMapController.setZoom(15);
            // 设置可单击
            mMapController.enableClick(true);
            mMapView.setBuiltInZoomControls(true);
            locData = new LocationData();
            float accuracy = getIntent().getFloatExtra("accuracy", 0);
            float direction = getIntent().getFloatExtra("direction", 0);
            boolean needLoc = true;
            // Both values nonzero means the caller passed its location state, so coordinates come
            // from LocationManager's stored values instead of a new fix; for example accuracy 35
            // with direction 0 keeps needLoc true and requests a fix.
            if (accuracy != 0 && direction != 0) {
                needLoc = false;
                // 将获取的overlay数据反向传递,无需定位
                locData.accuracy = accuracy;
                locData.direction = direction;
                locData.latitude = LocationManager.getInstance(this).getLatitude();
                locData.longitude = LocationManager.getInstance(this).getLontitude();
            }

            // The location overlay is added now so the user's position shows before any results;
            // onGetPoiResult clears all overlays and adds it again.
            myLocationOverlay = new MyLocationOverlay(mMapView);
            myLocationOverlay.setData(locData);
            mMapView.getOverlays().add(myLocationOverlay);
            myLocationOverlay.enableCompass();

            mMapView.refresh();// 重绘可视化图层
            // 开始请求定位
            if (needLoc) {
                // With a fresh fix requested, the search waits until onReceiveLocation calls
                // handleSearch.
                requestLocClick(null);
            } else {
                handleSearch();
            }

            // 设置地图touch监听,点击空白消失poi详情展示层
            mMapView.regMapTouchListner(this.mapTouchListener);
        }
    }

    // 切换列表/地图显示

    private void changeMapType(boolean showMap) {
        // Swaps the tab backgrounds and text colours and shows exactly one of the map container
        // and the list.
        this.isShowMap = showMap;
        if (isShowMap) {
            mMapType.setBackgroundResource(R.drawable.neary_by_map_select);
            mMapType.setTextColor(getResources().getColor(R.color.nearby_titlebar_text_select_color));
            mListType.setBackgroundResource(R.drawable.neary_by_list);
            mListType.setTextColor(getResources().getColor(R.color.nearby_titlebar_text_color));
            poiMapParent.setVisibility(View.VISIBLE);
            mPoiListView.setVisibility(View.GONE);
        } else {
            mListType.setBackgroundResource(R.drawable.neary_by_list_select);
            mListType.setTextColor(getResources().getColor(R.color.nearby_titlebar_text_select_color));
            mMapType.setBackgroundResource(R.drawable.neary_by_map);
            mMapType.setTextColor(getResources().getColor(R.color.nearby_titlebar_text_color));
            poiMapParent.setVisibility(View.GONE);
            mPoiListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A retry from the page info view restarts from the location request, not from the search.
     */
    private void initPageInfo() {
        // 初始化页面加载提示view
        mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
        // 设置重试监听
        mPageInfoView.setRetryListner(new MPageInfoView.RetryListener() {

            @Override
            public void doRetry() {
                requestLocClick(null);
            }
        });
    }

    /**
     * 手动触发一次定位请求
     */
    public void requestLocClick(View v) {
        // The location request is sent before the network check, so it goes out even when the
        // error view is shown.
        LocationManager.getInstance(this).updateLocationInfo(this);
        // 网络异常
        if (IOManager.mNetWorkState == 0) {
            mPageInfoView.showLoadingError();
        } else {
            mPageInfoView.showLoadingPage("正在定位……");
        }
    }

    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mMapView.onResume();
        super.onResume();
    }

    /**
     * When the map was never created, because there was no search text, the location stop and map
     * destroy are skipped.
     */
    @Override
    protected void onDestroy() {
        if (mMapView == null) {
            super.onDestroy();
            return;
        }

        // 退出时销毁定位
        LocationManager.getInstance(this).stopLocationInfo(this);

        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
        mMapView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMapView.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // 如果bdlocation为空，则map数据不更新。
        if (location != null) {
            // Every non-null fix overwrites locData and starts a new search, so repeated fixes
            // send repeated searches.
            locData.latitude = location.getLatitude();
            locData.longitude = location.getLongitude();
            // 如果不显示定位精度圈，将accuracy赋值为0即可
            locData.accuracy = location.getRadius();
            // 此处可以设置 locData的方向信息, 如果定位 SDK
            // 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
            locData.direction = location.getDerect();
            // 发起搜索
            handleSearch();
        }
    }

    @Override
    public void onReceivePoi(BDLocation poiLocation) {

    }

    private void handleSearch() {
        initSearchManager();
        // Degrees become integer microdegrees with the fraction dropped by the cast; for example
        // 31.2304 becomes 31230400.
        GeoPoint curGP = new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6));
        // The result arrives later through onGetPoiResult of the listener bound in
        // initSearchManager.
        mMKSearch.poiSearchNearBy(searchContent, curGP, radius);

        // 网络异常
        if (IOManager.mNetWorkState == 0) {
            mPageInfoView.showLoadingError();
        } else {
            mPageInfoView.showLoadingPage("正在检索……");
        }
    }

    /**
     * The search object and listener are created once, but init runs on every search with the
     * application's map manager.
     */
    private void initSearchManager() {
        if (mMKSearch == null) {
            mMKSearch = new MKSearch();
        }
        if (mMySearchListener == null) {
            mMySearchListener = new MySearchListener();
        }

        mMKSearch.init(((ClApplication) getApplication()).mBMapManager, mMySearchListener);
    }

    /**
     * Fills and shows the detail panel for one POI; the distance is measured from locData to the
     * POI, whose microdegree coordinates are divided by 1E6 back to degrees, and is printed as a
     * raw double.
     */
    private void popPoiDetail(MKPoiInfo mMKPoiInfo) {
        if (mapPoiView == null) {
            mapPoiView = findViewById(R.id.map_poi_parent);
        }
        TextView poiName = (TextView) mapPoiView.findViewById(R.id.poi_name);
        poiName.setText(mMKPoiInfo.name);
        String str = LocationManager.getInstance(NearbyResultPage.this).getLocationAddress();
        TextView myLocation = (TextView) mapPoiView.findViewById(R.id.my_location);
        if (!StringUtils.isNull(str)) {
            myLocation.setVisibility(View.VISIBLE);
            myLocation.setText(str);
        } else {
            myLocation.setVisibility(View.INVISIBLE);
        }
        TextView poiDistance = (TextView) mapPoiView.findViewById(R.id.poi_distance);
        double distance = StringUtils.DistanceOfTwoPoints(locData.latitude, locData.longitude, mMKPoiInfo.pt.getLatitudeE6() / 1E6, mMKPoiInfo.pt
                .getLongitudeE6() / 1E6);
        poiDistance.setText(distance + "米");
        TextView poiAddress = (TextView) mapPoiView.findViewById(R.id.poi_address);
        poiAddress.setText("地址： " + mMKPoiInfo.address);
        Button poiRoute = (Button) mapPoiView.findViewById(R.id.poi_route);
        // The POI rides on the button's tag so loadRouteListener can read it back.
        poiRoute.setTag(mMKPoiInfo);
        poiRoute.setOnClickListener(loadRouteListener);
        if (mapPoiView.getVisibility() != View.VISIBLE) {
            mapPoiView.setVisibility(View.VISIBLE);
        }
        // poi层关闭按钮
        mapPoiView.findViewById(R.id.poi_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mapPoiView != null && mapPoiView.getVisibility() == View.VISIBLE) {
                    mapPoiView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Map layer of results: a marker tap opens the same detail panel as the list, and setData also
     * pushes the same data to the list.
     */
    private final class MyOverlay extends PoiOverlay {

        public MyOverlay(Activity activity, MapView mapView) {
            super(activity, mapView);
        }

        @Override
        protected boolean onTap(int i) {

            MKPoiInfo mPoi = getPoi(i);
            // 显示单个poi信息
            popPoiDetail(mPoi);
            return true;
        }

        @Override
        public void setData(ArrayList<MKPoiInfo> data) {
            super.setData(data);
            // An empty or null result clears the adapter, leaving its count at zero so the view
            // toggle stays blocked.
            if (StringUtils.isEmpty(data)) {
                mPoiListAdapter.setDatas(null);
                mPageInfoView.showLoadingResult("未在周边找到所需服务...");
            } else {
                mPoiListAdapter.setDatas(data);
                mPageInfoView.hideLoadingInfo();
            }
            // Redraws the tabs and visibility for the kept mode once the data has changed.
            changeMapType(isShowMap);
        }

    }

    /**
     * 地图管理搜素监听
     */
    private class MySearchListener implements MKSearchListener {

        @Override
        public void onGetAddrResult(MKAddrInfo result, int iError) {

        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {

        }

        /**
         * Error code 100 is treated as no results; any other nonzero code or a null result counts
         * as a search error; only success rebuilds the map.
         */
        @Override
        public void onGetPoiResult(MKPoiResult res, int type, int iError) {
            // 错误号100: 未找到结果
            if (iError == 100) {
                MToastDialog.showMsg(NearbyResultPage.this, "抱歉，未找到结果");
                mPageInfoView.showLoadingResult("未在周边找到所需服务...");
            } else if (iError != 0 || res == null) {
                MToastDialog.showMsg(NearbyResultPage.this, "搜索出错啦..");
                mPageInfoView.showLoadingError();
            } else {
                try {
                    MyOverlay poiOverlay = new MyOverlay(NearbyResultPage.this, mMapView);
                    // setData runs before the overlay is attached, so the list and page info view
                    // are updated even if a later step throws.
                    poiOverlay.setData(res.getAllPoi());
                    // 清除Overlay层
                    mMapView.getOverlays().clear();
                    // 添加POI层
                    mMapView.getOverlays().add(poiOverlay);
                    // 我的位置定位层
                    myLocationOverlay.setData(locData);
                    // Clearing removed the location overlay as well, so it is given the latest
                    // locData and added back after the POI layer.
                    mMapView.getOverlays().add(myLocationOverlay);
                    // 打开指南针
                    myLocationOverlay.enableCompass();
                    // 刷新图层
                    mMapView.refresh();

                    // 移动到当前定位点
                    mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
                } catch (Exception e) {

                }

            }
        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {

        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {

        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult result, int iError) {

        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult result, int iError) {

        }

        @Override
        public void onGetPoiDetailSearchResult(int type, int iError) {

        }

        @Override
        public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {

        }

    }
}
