/*
 * Shows a paged list of sales offers for the user's current city, 20 per page, fetched through
 * IOManager tasks and appended to a PreferentialAdapter. loadData sends type 2, the current
 * pageIndex and the LocationManager city id. handleTask parses the JSON into mPreferentials and
 * tells the PullDownView whether the page was short. It then lets updatePreferentialList append
 * the page and advance pageIndex. The auto-fetch-more callback and the MPageInfoView retry both
 * call loadData again, and tapping a row opens PreferentialDetailPage and records the item as
 * viewed in ClApplication.
 */
package com.raldero.cl.application.part;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.raldero.cl.R;
import com.raldero.cl.application.PreferentialDetailPage;
import com.raldero.cl.application.adapter.PreferentialAdapter;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.application.model.Preferential;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.IEventHandler;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.io.RequestParams;
import com.raldero.cl.engine.render.view.MPageInfoView;
import com.raldero.cl.engine.render.view.PullDownView;
import com.raldero.cl.engine.render.view.ScrollOverListView;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 经销商优惠view
 * 
 */
public class PreferentialView extends LinearLayout implements IEventHandler,FragmentView {

    /**
     * Cast to BasePage when the detail page is started, so the context must be a BasePage.
     */
    private Context mContext;
    private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {
        
        @Override
        public void doRetry() {
            loadData();
        }
    };
    private View viewParent;

    private MPageInfoView mPageInfoView;

    private PullDownView pullDownView;

    private ScrollOverListView listView;

    /**
     * 1-based page sent with each request; advanced only after a non-empty page.
     */
    private int pageIndex = 1;
    /**
     * Holds the last parsed page only; null or empty means nothing loaded yet.
     */
    private List<Preferential> mPreferentials = null;
    private final Gson mGson = new Gson();
    private PreferentialAdapter mPreferentialAdapter;


    private final AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // The detail page gets the item's URL, the dealer user id and the host's title bar
            // info; newsid is then recorded as viewed.
            Preferential temp = (Preferential) mPreferentialAdapter
                    .getItem(position);

            Intent toIntent = new Intent(mContext, PreferentialDetailPage.class);
            toIntent.putExtra("preferential_url", temp.getNewUrl());
            toIntent.putExtra("DealerId", temp.DEALER_USER_ID);
            toIntent.putExtra("page_title_color", ((BasePage)mContext).getTitleBarInfo());
            mContext.startActivity(toIntent);
            ClApplication.addViewPreferential(temp.newsid);
        }
    };

    public PreferentialView(Context context) {
        super(context);
        mContext = context;
        init(context);
        initPageInfo();
    }

    private void init(Context context) {
        // Inflating with this as root attaches the layout, so viewParent is this view.
        viewParent = LayoutInflater.from(context).inflate(R.layout.preferential_view,
                this);
       
        initListView();
    }

    private void initListView() {
        pullDownView = (PullDownView) viewParent
                .findViewById(R.id.preferential_list);
        pullDownView.setOnPullDownListener(new PullDownListener());
        pullDownView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        listView = pullDownView.getListView();
        listView.setLayoutParams(pullDownView.getLayoutParams());
        listView.setOnItemClickListener(mListItemClickListener);

        // 支持自动获取更多
        pullDownView.enableAutoFetchMore(true, 9);

        listView.setDivider(mContext.getResources().getDrawable(
                R.drawable.list_item_divideline));
        listView.setSelector(R.drawable.list_item_divideline);
        // 取消下拉刷新
        pullDownView.enablePullDown(false);

        // 第一次进来加载加载框
        pullDownView.notifyDidDataLoad(false);
    }

    private void initPageInfo() {
        mPageInfoView = (MPageInfoView) viewParent
                .findViewById(R.id.mPageInfoView);
        mPageInfoView.setRetryListner(doRetry);
    }


    /**
     * 更新优惠列表
     */
    private void updatePreferentialList() {
        // Empty pages are skipped so pageIndex does not advance past them; the adapter is created
        // on the first non-empty page.
        if (mPreferentials == null || mPreferentials.isEmpty()) {
            return;
        }
        if (mPreferentialAdapter == null) {
            mPreferentialAdapter = new PreferentialAdapter(mContext);
            listView.setAdapter(mPreferentialAdapter);
        }
        pageIndex++;
        mPreferentialAdapter.addData(mPreferentials);
    }

    @Override
    public void loadData() {
        // Unlike the dealer list, this does not wait for a location fix; it sends whatever city id
        // LocationManager holds now.
        Task t = new Task(this, "http://dealer.example/API/GetDealersShopNoticeByTypeAndPage.ashx");
        t.setOwner(this);
        t.setParameter(getParams());
        IOManager.getInstance().addTask(t);
    }

    private RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put ( "type", String.valueOf(2)); //只抓取销售优惠
        params.put ( "pageIndex",String.valueOf(pageIndex)); // 页数，从第一页开始
        // This 20 must equal the 20 used in handleTask to detect the last page.
        params.put ( "pagesize", String.valueOf(20)); // 每页条目数
        params.put ( "cityId",LocationManager.getInstance(mContext).getCityID()); // 城市ID
        return params;
    }

    /**
     * Returns null for a string StringUtils.isNull rejects, a parse exception or an empty list; an
     * empty array still replaces mPreferentials.
     */
    private List<Preferential> parserJsonData(String jsonStr) {

        if (!StringUtils.isNull(jsonStr)) {
            try {
                Type type = new TypeToken<List<Preferential>>() {
                }.getType();
                mPreferentials = mGson.fromJson(jsonStr, type);
            } catch (Exception e) {
                // 解析失败时保留上一次的数据
                return null;
            }
            if (mPreferentials == null || mPreferentials.isEmpty()) {
                return null;
            }
            return mPreferentials;
        }
        return null;
    }

    @Override
    public void handleTask(Task task, int operation) {
        // Decided before parsing; once data is shown, start, empty and failure states are not
        // displayed.
        boolean showProgress = mPreferentials == null || mPreferentials.isEmpty();
        switch (operation) {
            case IEvent.OP_START:
                if (showProgress)
                    this.mPageInfoView.showLoadingPage();
                break;
            case IEvent.OP_SUCCESS: {
                String result = (String) task.getData();
                List<Preferential> object = parserJsonData(result);
                if (object == null) {
                    pullDownView.notifyDidLoadMore(true);
                } else {
                    // A full page of 20 gives 20 > 20, which is false, so more may be fetched; a
                    // page of 7 gives true and marks the end.
                    pullDownView.notifyDidLoadMore(20 > object.size());
                    updatePreferentialList();
                   
                }
                if (showProgress) {
                    this.mPageInfoView.hideLoadingInfo();
                    // A first load with no rows shows the no-offers message, which suggests
                    // switching city.
                    if (mPreferentialAdapter == null || mPreferentialAdapter.getCount() <= 0) {
                        mPageInfoView
                                .showLoadingResult("当前地区暂无优惠，可切换城市再次刷新");
                    }
                }
                break;
            }
            case IEvent.OP_FAIL:
            case IEvent.OP_EXCEPTION:
                // A network error shows the error page; any other failure shows the empty-result
                // page.
                if (showProgress) {
                    if (task.isNetworkError()) {
                        this.mPageInfoView.showLoadingError();
                    } else {
                        this.mPageInfoView.showLoadingResult();
                    }
                }
                break;

        }

    }

    /**
     * 下拉刷新回调函数
     *
     */
    private class PullDownListener implements PullDownView.OnPullDownListener {

        @Override
        public void onRefresh() {
            // 不支持下拉刷新
        }

        @Override
        public void onLoadMore() {
            // Uses the pageIndex already advanced after the previous non-empty page.
            loadData();
        }

    }
}
