/*
 * Shows a paged list of dealers for the car series held in a Models object. The list is fetched
 * through IOManager tasks and appended page by page into a DealerPriceAdapter. loadData builds a
 * Task from the current sort type, page index and LocationManager position. IOManager reports back
 * through handleTask, which parses the JSON into mDealers, lets updateDealerList append it and
 * advance pageIndex, and tells the PullDownView how loading went. Sort tabs change sequenceType
 * and restart at page 1, while the retry view and the auto-fetch-more callback both re-enter
 * loadData. An ask-price button slides in on one tap, opens AskPricePage on a tap while it is in,
 * and slides back out after a delayed handler message.
 */
package com.raldero.cl.application.part;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.AskPricePage;
import com.raldero.cl.application.DealerDetailPage;
import com.raldero.cl.application.adapter.DealerPriceAdapter;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.application.model.Dealer;
import com.raldero.cl.application.model.Models;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.IEventHandler;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.io.RequestParams;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.view.MPageInfoView;
import com.raldero.cl.engine.render.view.PullDownView;
import com.raldero.cl.engine.render.view.ScrollOverListView;
import com.raldero.cl.util.C;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 经销商view
 * 
 */
public class DealerView extends LinearLayout implements IEventHandler,FragmentView {

    /**
     * Cast to BasePage when a detail or ask-price page is started, so this view needs a BasePage
     * as its context.
     */
    private Context mContext;
    /**
     * Called from the MPageInfoView retry control; it reissues the request with the current sort
     * type and page index unchanged.
     */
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
     * Sent as sortType and also handed to the adapter with every appended page.
     */
    private int sequenceType = C.SEQUENCE_TYPE_DEFAULT;// 排序类型,0口碑 1价格 2距离
    /**
     * 1-based page number sent with each request. updateDealerList increments it only after a
     * non-empty page, so the next loadData asks for the following page; a tab switch sets it back
     * to 1.
     */
    private int pageIndex = 1;
    /**
     * Holds only the most recently parsed page, not the whole list. handleTask treats null or
     * empty as nothing loaded yet and then uses the full-page progress view instead of toasts.
     */
    private List<Dealer> mDealers = null;
    private final Gson mGson = new Gson();
    private DealerPriceAdapter mDealerPriceAdapter;
    private TextView mMouthView, mPriceView, mDistanceView;

    private View askPriceView;

    private Animation animationOut;

    /**
     * Opens DealerDetailPage for the tapped row, passing the Dealer from the adapter and the host
     * page's title bar info.
     */
    private final AdapterView.OnItemClickListener mDealerListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            Dealer dealer = (Dealer) mDealerPriceAdapter
                    .getItem(position);
            Intent toIntent = new Intent(mContext, DealerDetailPage.class);
            toIntent.putExtra("Dealers", dealer);
            toIntent.putExtra("page_title_color", ((BasePage)mContext).getTitleBarInfo());
            mContext.startActivity(toIntent);
            
        }
    };
    // 切换
    private final View.OnClickListener mTagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only a real change of sort type reloads; tapping the active tab does nothing.
            // Example: sort is price, the user taps distance, so pageIndex goes to 1 and loadData
            // runs with sortType 2.
            int sequenceTypeTemp = sequenceType;
            switch (v.getId()) {
                case R.id.m_dealer_mouth: // 口碑
                    sequenceType = C.SEQUENCE_TYPE_DEFAULT;
                    break;
                case R.id.m_dealer_price: // 价格
                    sequenceType = C.SEQUENCE_TYPE_PRICE;
                    break;
                case R.id.m_dealer_distance: // 距离
                    sequenceType = C.SEQUENCE_TYPE_DISTANCE;
                    break;
                default:
                    break;
            }
            if (sequenceTypeTemp != sequenceType) {
                pageIndex = 1;
                loadData();
            }
        }
    };
    /**
     * Handles the message queued 2 seconds after each ask-price tap. Setting translateIn to null
     * makes the next tap slide the button in again rather than open AskPricePage, then the
     * slide-out animation hides it.
     */
    private final Handler mCloseHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if ( null != translateIn) {
                askPriceView.clearAnimation();
                translateIn = null;
            }
            if (null != animationOut) {
                askPriceView.startAnimation(animationOut);
            }
        }
        
    };
    /**
     * Non-null only while the button is slid in; it is the flag that decides what a tap does.
     */
    private Animation translateIn;
    private Models mModels;
    // 一键询价
    private final View.OnClickListener MAskPriceListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every tap queues another message, and the earliest one still fires 2 seconds after
            // its own tap. A tap at 0s slides in, a tap at 1s opens the page, and the button
            // slides out at 2s.
            mCloseHandler.sendEmptyMessageDelayed(999, 2*1000);
            if (null == translateIn) {
                translateIn = AnimationUtils.loadAnimation(mContext, R.anim.ask_price_right_in);  
                // Keeps the button at the animation's end position instead of snapping back.
                translateIn.setFillAfter(true);
                v.clearAnimation();
                v.startAnimation(translateIn);
            } else {
                Intent toIntent = new Intent(mContext, AskPricePage.class);
                toIntent.putExtra("Models", mModels);
                toIntent.putExtra("page_title_color", ((BasePage)mContext).getTitleBarInfo());
                mContext.startActivity(toIntent);
            }
        }
    };

    /**
     * mModels supplies the seriesId sent with each request and is passed on to AskPricePage. The
     * constructor itself sends no request; loadData does.
     */
    public DealerView(Context context,Models mModels) {
        super(context);
        mContext = context;
        this.mModels = mModels;
        init(context);
        initPageInfo();
    }

    private void init(Context context) {
        // Inflating with this as root attaches the layout directly to this LinearLayout, so
        // viewParent is this view.
        viewParent = LayoutInflater.from(context).inflate(R.layout.dealers_view,
                this);
        askPriceView = viewParent.findViewById(R.id.dealer_ask_price);
        if (null == animationOut) {
            animationOut = AnimationUtils.loadAnimation(mContext, R.anim.ask_price_right_out);
            animationOut.setFillAfter(true);
        }
        // Playing the slide-out animation at once, held by setFillAfter, makes the ask-price
        // button start hidden.
        askPriceView.startAnimation(animationOut);
        askPriceView.setOnClickListener(MAskPriceListener);
        initListView();
       
    }

    private void initListView() {
        pullDownView = (PullDownView) viewParent
                .findViewById(R.id.models_dealer_List);
        pullDownView.setOnPullDownListener(new PullDownListener());
        pullDownView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        listView = pullDownView.getListView();
        // The list reuses the fill-parent params just given to the PullDownView.
        listView.setLayoutParams(pullDownView.getLayoutParams());
        listView.setOnItemClickListener(mDealerListItemClickListener);

        // 支持自动获取更多
        pullDownView.enableAutoFetchMore(true, 9);

        listView.setSelector(R.drawable.common_list_item_selector);
        listView.setDivider(this.getResources().getDrawable(
                R.drawable.list_item_divideline));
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

    /*
     * 更新排序栏目
     */
    private void changeSequenceType() {
        // Tab views are looked up lazily and get their click listener here. Since this runs only
        // after a non-empty page is shown, the sort tabs do not react to taps before then.
        if (null == mMouthView) {
            mMouthView = (TextView) viewParent
                    .findViewById(R.id.m_dealer_mouth);
            mMouthView.setOnClickListener(mTagClickListener);
        }
        if (null == mPriceView) {
            mPriceView = (TextView) viewParent.findViewById(R.id.m_dealer_price);
            mPriceView.setOnClickListener(mTagClickListener);
        }
        if (null == mDistanceView) {
            mDistanceView = (TextView) viewParent
                    .findViewById(R.id.m_dealer_distance);
            mDistanceView.setOnClickListener(mTagClickListener);
        }
        // All three tabs are reset to black so that only the active one keeps the highlight
        // colour.
        mMouthView.setTextColor(getResources().getColor(R.color.black));
        mPriceView.setTextColor(getResources().getColor(R.color.black));
        mDistanceView.setTextColor(getResources().getColor(R.color.black));
        switch (sequenceType) {
            case C.SEQUENCE_TYPE_DEFAULT:
                mMouthView.setTextColor(getResources().getColor(
                        R.color.common_text_color));

                break;
            case C.SEQUENCE_TYPE_PRICE:
                mPriceView.setTextColor(getResources().getColor(
                        R.color.common_text_color));
                break;
            case C.SEQUENCE_TYPE_DISTANCE:
                mDistanceView.setTextColor(getResources().getColor(
                        R.color.common_text_color));
                break;
            default:
                break;
        }
    }

    /**
     * 更新经销商
     */
    private void updateDealerList() {
        // An empty page is skipped, so pageIndex advances only when dealers arrived. The adapter
        // is created on the first non-empty page, which is why handleTask checks it for null.
        if (mDealers == null || mDealers.isEmpty()) {
            return;
        }
        if (mDealerPriceAdapter == null) {
            mDealerPriceAdapter = new DealerPriceAdapter(mContext);
            listView.setAdapter(mDealerPriceAdapter);
        }
        pageIndex++;
        // Appends this page to what the adapter already holds, tagged with the current sort type.
        mDealerPriceAdapter.addData(mDealers, sequenceType);
        mDealerPriceAdapter.notifyDataSetChanged();
        changeSequenceType();
    }

    @Override
    public void loadData() {
        // For distance sorting without a location fix, only a location update starts and no
        // request is sent; the list loads when loadData runs again once the location is known.
        if (sequenceType == C.SEQUENCE_TYPE_DISTANCE && LocationManager.getInstance(mContext).needLocation()) {
            //定位还没ok，先触发定位
            LocationManager.getInstance(mContext).updateLocationInfo();
        } else {
            // This view is both handler and owner, so IOManager reports start, success and failure
            // back to handleTask.
            Task t = new Task(this, "http://dealer.example/api/GetDealersInfo2.ashx");
            t.setOwner(this);
            t.setParameter(getParams());
            IOManager.getInstance().addTask(t);
        }
        
    }

    /**
     * Each request carries seriesId, sort type, page index, page size from C.PAGESIZE, and the
     * city and coordinates from LocationManager, whatever the sort type.
     */
    private RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put ( "seriesId", mModels.seriesId); // 车系ID
        params.put ( "sortType",String.valueOf(sequenceType)); // 排序类型，0：口碑 1：价格 2：距离
        params.put ( "pageIndex",String.valueOf(pageIndex)); // 页数，从第一页开始
        params.put ( "pagesize", String.valueOf(C.PAGESIZE)); // 每页条目数
        params.put ( "cityId",LocationManager.getInstance(mContext).getCityID()); // 城市ID
        params.put ( "longitude", String.valueOf(LocationManager.getInstance(mContext).getLontitude())); // 经度
        params.put ( "latitude", String.valueOf(LocationManager.getInstance(mContext).getLatitude())); // 纬度
        return params;
    }

    /**
     * Returns the parsed page, or null for a string StringUtils.isNull rejects, a parse exception
     * or an empty list. An empty array still replaces mDealers, so the next handleTask sees
     * showProgress as true again.
     */
    private List<Dealer> parserJsonData(String jsonStr) {

        if (!StringUtils.isNull(jsonStr)) {
            try {
                Type type = new TypeToken<List<Dealer>>() {
                }.getType();
                mDealers = mGson.fromJson(jsonStr, type);
            } catch (Exception e) {
                // 解析失败时保留上一次的数据
                return null;
            }
            if (mDealers == null || mDealers.isEmpty()) {
                return null;
            }
            return mDealers;
        }
        return null;
    }

    @Override
    public void handleTask(Task task, int operation) {
        // Computed before this response is parsed. With nothing loaded yet, progress and results
        // use the full-page MPageInfoView; otherwise a loading toast is shown at start and hidden
        // when the task ends.
        boolean showProgress = mDealers == null || mDealers.isEmpty();
        switch (operation) {
            case IEvent.OP_START:
                if (showProgress)
                    this.mPageInfoView.showLoadingPage();
                else
                    MToastDialog.showMsg(mContext, mContext.getResources()
                            .getString(R.string.loading_page_tip));
                break;
            case IEvent.OP_SUCCESS: {
                String result = (String) task.getData();
                List<Dealer> object = parserJsonData(result);
                // A null page (blank, unparsable or empty) is reported with
                // notifyDidLoadMore(true); any non-empty page, even a short one, is appended and
                // reported with false.
                if (object == null) {
                    pullDownView.notifyDidLoadMore(true);
                } else {
                    updateDealerList();
                    pullDownView.notifyDidLoadMore(false);
                }
                if (showProgress) {
                    this.mPageInfoView.hideLoadingInfo();
                    // If the first load gave no rows, the page shows the no-dealer message, which
                    // suggests switching city.
                    if (mDealerPriceAdapter == null
                            || mDealerPriceAdapter.getCount() <= 0) {
                        mPageInfoView
                                .showLoadingResult("未获取到相关经销商,可切换城市再次查找");
                    }
                } else {
                    MToastDialog.hideSameToast();
                }
                break;
            }
            case IEvent.OP_FAIL:
            case IEvent.OP_EXCEPTION:
                // Before any data, a network error shows the error page and other failures the
                // empty-result page; afterwards only the toast is hidden.
                if (showProgress) {
                    if (task.isNetworkError()) {
                        this.mPageInfoView.showLoadingError();
                    } else {
                        this.mPageInfoView.showLoadingResult();
                    }
                } else {
                    MToastDialog.hideSameToast();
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

        /**
         * Requests the next page, because pageIndex was already advanced after the last non-empty
         * page.
         */
        @Override
        public void onLoadMore() {
            loadData();
        }

    }
}
