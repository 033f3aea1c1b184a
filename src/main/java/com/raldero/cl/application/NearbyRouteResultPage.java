/*
 * Shows a driving route from the user's position to a target point received as integer
 * microdegrees. initUI checks the target, shows the map and hides the list of the shared layout,
 * then either reuses the passed accuracy and direction with LocationManager's stored coordinates
 * or asks for a fresh fix. Each fix reaches onReceiveLocation, which updates locData and calls
 * handleSearch to start a driving search. MySearchListener draws the first route of the first plan
 * and centres the map on the start point.
 */
package com.raldero.cl.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.engine.render.dialog.MToastDialog;

/**
 * 显示驾车线路查询结果
 */
public class NearbyRouteResultPage extends BasePage implements BDLocationListener {
    /**
     * 该页面包含地图，必须要继承BasePage类，并且覆盖需要的生命周期函数：onPause() onResume()
     * onDestory() onSaveInstanceState()以及onRestoreInstanceState()以确保MapView能够正确响应生命周期
     */
    private MapView mMapView = null;// 地图View
    private MapController mMapController;
    private LocationData locData; // 定位数据
    private MyLocationOverlay myLocationOverlay;// 自定义定位图层
    /**
     * Target point in microdegrees; -1 marks an absent intent extra.
     */
    private int endLatitudeE6, endLongitudeE6;

    /**
     * Reuses the nearby page's title tabs: the list tab is hidden and the map tab becomes a plain
     * title.
     */
    @Override
    public void initTitleBar() {
        // 隐藏列表按钮,保留地图
        View mListType = findViewById(R.id.neary_by_list);
        mListType.setVisibility(View.GONE);
        // 设置标题
        TextView tvMapType = (TextView) findViewById(R.id.neary_by_map);
        tvMapType.setBackgroundResource(android.R.color.transparent);
        tvMapType.setText("驾车路线");
        tvMapType.setTextColor(getResources().getColor(R.color.white));
    }

    public void toBack(View v) {
        finish();
    }

    @Override
    public void initUI() {
        setContentView(R.layout.neary_by_result_page);
        Intent fromIntent = getIntent();
        float accuracy = getIntent().getFloatExtra("accuracy", 0);
        float direction = getIntent().getFloatExtra("direction", 0);
        // Both keys default to -1, so a missing value from the sender leads to the error branch
        // below.
        endLatitudeE6 = fromIntent.getIntExtra("latitude", -1);
        endLongitudeE6 = fromIntent.getIntExtra("longtitude", -1);
        // 获取目标位置
        if (endLatitudeE6 == -1 || endLongitudeE6 == -1) {
            MToastDialog.showMsg(this, "目标地址异常,无法加载");
            // Closing here leaves mMapView null, which onDestroy checks before destroying it.
            finish();
        } else {
            // 显示地图隐藏列表
            View poiMapParent = findViewById(R.id.map_poi_map_parent);
            poiMapParent.setVisibility(View.VISIBLE);
            View poiListView = findViewById(R.id.map_poi_list);
            poiListView.setVisibility(View.GONE);
            // 获取地图控件引用
            mMapView = (MapView) findViewById(R.id.bmapView);
            mMapController = mMapView.getController();
            // Zoom is fixed here; the route result only moves the centre.
            mMapController.setZoom(16);
            // 设置可单击
            mMapController.enableClick(true);
            mMapView.setBuiltInZoomControls(true);
            locData = new LocationData();

            boolean needLoc = true;
            // Same rule as the sending page: both nonzero means its location state is reused and
            // no new fix is requested.
            if (accuracy != 0 && direction != 0) {
                needLoc = false;
                // 将获取的overlay数据反向传递,无需定位

                locData.accuracy = accuracy;
                locData.direction = direction;
                locData.latitude = LocationManager.getInstance(this).getLatitude();
                locData.longitude = LocationManager.getInstance(this).getLontitude();
            }
            myLocationOverlay = new MyLocationOverlay(mMapView);
            myLocationOverlay.setData(locData);
            mMapView.getOverlays().add(myLocationOverlay);
            myLocationOverlay.enableCompass();

            mMapView.refresh();// 重绘可视化图层
            // 开始请求定位
            if (needLoc) {
                // With a fresh fix requested, the route search waits until onReceiveLocation calls
                // handleSearch.
                requestLocClick(null);
            } else {
                handleSearch();
            }
        }

    }

    /**
     * 手动触发一次定位请求
     */
    public void requestLocClick(View v) {
        // Unlike the nearby page, only a toast is shown and there is no network check.
        LocationManager.getInstance(this).updateLocationInfo(this);
        MToastDialog.showMsg(this, "正在定位……");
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
     * Location updates are stopped on every exit, even when the map was never created.
     */
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        LocationManager.getInstance(this).stopLocationInfo(this);

        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
        if (mMapView != null) {
            mMapView.destroy();
        }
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
            // Each non-null fix starts another driving search; route overlays are added without
            // clearing earlier ones.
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

    // 查询驾车路线
    private void handleSearch() {
        // Builds the start node from locData and the end node from the target, both as microdegree
        // points.
        MToastDialog.showSameToast(this, "正在查询路线……");
        initSearchManager();
        MKPlanNode start = new MKPlanNode();
        // Degrees become integer microdegrees with the fraction dropped by the cast, the same form
        // as the target values.
        GeoPoint curGP = new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6));
        start.pt = curGP;
        MKPlanNode end = new MKPlanNode();
        end.pt = new GeoPoint(endLatitudeE6, endLongitudeE6);
        // 设置驾乘搜索策略
        this.mMKSearch.setDrivingPolicy(0);
        // City arguments are null, so both ends are given only by their points; the result arrives
        // in onGetDrivingRouteResult.
        this.mMKSearch.drivingSearch(null, start, null, end);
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
     * Created lazily in initSearchManager.
     */
    private MKSearch mMKSearch = null;
    /**
     * 用MKSearchListener接收到MKSearch的结果进行相应处理
     */
    private MySearchListener mMySearchListener;

    private class MySearchListener implements MKSearchListener {

        @Override
        public void onGetAddrResult(MKAddrInfo result, int iError) {

        }

        /**
         * A null result or nonzero error code only shows a toast and leaves the map unchanged.
         */
        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
            if (result == null || iError != 0) {
                MToastDialog.showMsg(NearbyRouteResultPage.this, "距离太短或其它原因,未查到相应路线");
                return;
            } else {
                // 添加路线层
                RouteOverlay routeOverlay = new RouteOverlay(NearbyRouteResultPage.this, mMapView);
                // Only the first route of the first plan is drawn.
                routeOverlay.setData(result.getPlan(0).getRoute(0));
                mMapView.getOverlays().add(routeOverlay);
                // 执行刷新使生效
                mMapView.refresh();
                // 移动到当前定位点
                mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
            }
        }

        @Override
        public void onGetPoiResult(MKPoiResult res, int type, int iError) {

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
