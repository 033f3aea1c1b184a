/*
 * Shows a paged, growing list of Buy items fetched for the current city. loadData queues a Task on
 * IOManager, which reports back through handleTask with start, success, fail or exception events.
 * On success the JSON is parsed into mBuys, and updateBuyList appends it to the adapter and
 * advances pageIndex, which sizes the next request. The retry button and the list's auto load-more
 * both call loadData again.
 */
package com.raldero.cl.application.part;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raldero.cl.R;
import com.raldero.cl.application.BuyDetailPage;
import com.raldero.cl.application.adapter.BuyAdapter;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.application.model.Buy;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.IEventHandler;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.io.RequestParams;
import com.raldero.cl.engine.render.view.MPageInfoView;
import com.raldero.cl.engine.render.view.PullDownView;
import com.raldero.cl.engine.render.view.ScrollOverListView;
import com.raldero.cl.util.C;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class BuyView extends LinearLayout implements IEventHandler,
		FragmentView {
	private View viewParent;
	private MPageInfoView mPageInfoView;
	private PullDownView pullDownView;
	private ScrollOverListView listView;
	private BuyAdapter mBuyAdapter;
	private Context mContext;

	private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {

		@Override
		public void doRetry() {
			loadData();
		}
	};
	
	// 打开新的页面
	private final OnClickListener mListItemClickListener = new OnClickListener() {
		public void onClick(View view) {
			// Expects the clicked view's tag to hold a Buy, and the host context must be a
			// BasePage, since its title bar info is cast from it and passed on to the detail page.
			Buy bean = (Buy) view.getTag();
			Intent toIntent = new Intent(mContext, BuyDetailPage.class);
			toIntent.putExtra("Buys", bean);
			toIntent.putExtra("page_title_color", ((BasePage)mContext).getTitleBarInfo());
			mContext.startActivity(toIntent);
		}
	};

	/**
	 * Starts at 1 and rises by one after each non-empty result; getParams multiplies it by
	 * C.PAGESIZE.
	 */
	private int pageIndex = 1;
	private List<Buy> mBuys = null;
	private final Gson mGson = new Gson();

	public BuyView(Context context) {
		super(context);
		mContext = context;
		init(context);
		initPageInfo();
	}

	/**
	 * 初始化页面元素
	 */
	private void init(Context context) {
		viewParent = LayoutInflater.from(context).inflate(
				R.layout.preferential_view, this);
		initListView();
	}

	private void initListView() {
		pullDownView = (PullDownView) viewParent
				.findViewById(R.id.preferential_list);
		pullDownView.setOnPullDownListener(new PullDownListener());
		pullDownView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		listView = pullDownView.getListView();
		listView.setLayoutParams(pullDownView.getLayoutParams());
		pullDownView.enableAutoFetchMore(true, 9);
		listView.setDivider(mContext.getResources().getDrawable(
				R.drawable.list_item_divideline));
		listView.setSelector(R.drawable.common_list_item_selector);
		// Only load-more is used: pull-to-refresh is off and onRefresh does nothing.
		pullDownView.enablePullDown(false);
		pullDownView.notifyDidDataLoad(false);
	}

	private void initPageInfo() {
		mPageInfoView = (MPageInfoView) viewParent.findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(doRetry);
	}
	

	/**
	 * 更新Adapter为ListView注入数据
	 */
	private void updateBuyList() {

		// A missing or empty result leaves pageIndex unchanged, so the next request asks for the
		// same amount again.
		if (mBuys == null || mBuys.isEmpty()) {
			return;
		}

		// Created on the first non-empty result, so a null adapter means nothing has been shown
		// yet.
		if (mBuyAdapter == null) {
			mBuyAdapter = new BuyAdapter(mContext, mListItemClickListener);
			listView.setAdapter(mBuyAdapter);
		}

		pageIndex++;
		mBuyAdapter.addData(mBuys);
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		Task t = new Task(this, "http://group.autosite.example/API/getgroupbycity");
		t.setOwner(this);
		t.setParameter(getParams());
		IOManager.getInstance().addTask(t);
	}

	/**
	 * 获得请求参数
	 */
	private RequestParams getParams() {

		RequestParams params = new RequestParams();
		params.put("all", "0");
		params.put("device", "1");
		// No offset is sent; the requested count grows with each page, so page 3 asks for three
		// pages' worth of items.
		params.put("top", String.valueOf(pageIndex * C.PAGESIZE));
		params.put("cityId",
				LocationManager.getInstance(mContext).getCityID());
		return params;
	}

	/**
	 * JSON数据解析
	 */
	private List<Buy> parserJsonData(String jsonStr) {
		if (StringUtils.isNull(jsonStr))
			return null;
		try {
			Type type = new TypeToken<List<Buy>>() {
			}.getType();
			// Stores the result in mBuys even when the list is empty; if parsing throws, mBuys
			// keeps its previous value.
			mBuys = mGson.fromJson(jsonStr, type);
		} catch (Exception e) {
			return null;
		}
		return mBuys == null || mBuys.isEmpty() ? null : mBuys;
	}

	@Override
	public void handleTask(Task task, int operation) {
		// Taken before this response is parsed, so it reflects whether anything loaded earlier;
		// the loading page and its messages are only used on that first load.
		boolean noData = mBuys == null || mBuys.isEmpty();
		switch (operation) {
		case IEvent.OP_START:
			if (noData) {
				mPageInfoView.showLoadingPage();
			}
			break;
		case IEvent.OP_SUCCESS:
			String result = (String) task.getData();
			List<?> object = parserJsonData(result);
			if (StringUtils.isEmpty(object)) {
				pullDownView.notifyDidLoadMore(true);
			} else {
				// pageIndex still holds the pre-increment value here, so this passes true when
				// fewer items came back than were requested, the same value sent on an empty
				// response.
				pullDownView.notifyDidLoadMore(pageIndex * C.PAGESIZE > object.size());
				updateBuyList();
			}
			if (noData) {
				mPageInfoView.hideLoadingInfo();
				// On a first load, an absent or empty adapter means the city had no results, so
				// the empty-area message is shown.
				if ((mBuyAdapter == null) || (mBuyAdapter.getCount() <= 0)) {
					mPageInfoView.showLoadingResult("当前地区暂无团购，可切换城市再次刷新");
				}
			}
			break;
		// Falls through, so failures and exceptions are handled alike.
		case IEvent.OP_FAIL:

		case IEvent.OP_EXCEPTION:
			if (noData) {
				if (task.isNetworkError()) {
					mPageInfoView.showLoadingError();
				} else {
					mPageInfoView.showLoadingResult();
				}
			}
			break;
		}
	}

	private class PullDownListener implements PullDownView.OnPullDownListener {
		public void onRefresh() {

		}

		public void onLoadMore() {
			loadData();
		}
	}
}
