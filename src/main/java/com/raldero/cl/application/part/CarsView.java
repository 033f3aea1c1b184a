/*
 * Shows the car series of one brand. getData records the brand id, hides the list and queues a
 * Task, and handleTask shows the loading page on start. On success it parses the JSON into Series
 * sorted by numeric companyId and posts the result as message 999 to mUIHandler, which either
 * fills the adapter or shows the empty-list text. setCollections fills the list directly without a
 * request, and retry repeats getData with the last brand id.
 */
package com.raldero.cl.application.part;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.raldero.cl.R;
import com.raldero.cl.application.adapter.SlidingCarsAdapter;
import com.raldero.cl.application.model.Series;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.IEventHandler;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.io.RequestParams;
import com.raldero.cl.engine.render.view.MPageInfoView;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarsView extends LinearLayout implements IEventHandler {

	private SlidingCarsAdapter mCarsAdapter;
	private View viewParent;
	private ListView mCarsList;
	private String brandId;
	private MPageInfoView mPageInfoView;
	private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {

		@Override
		public void doRetry() {
			CarsView.this.getData(brandId);
		}
	};
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the view, and the list is updated on that thread.
	 */
	private final Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				if(mPageInfoView!=null){
					mPageInfoView.hideLoadingInfo();
				}
				// obj is null when parsing failed or found no series, and the empty-list text is
				// shown instead.
				if(msg.obj!=null){
					mCarsList.setVisibility(VISIBLE);
					mCarsList.requestFocus();
					mCarsAdapter.setData((List) msg.obj);
				}else{
					mPageInfoView.showLoadingResult("车系列表为空");
				}
				break;
			}
		}
	};
	
	private final Gson mGson = new Gson();

	public CarsView(Context context) {
		super(context);
		init(context);
		initPageInfo();
	}

	private void init(Context context) {
		viewParent = LayoutInflater.from(context).inflate(R.layout.cars_view,this);
		mCarsAdapter = new SlidingCarsAdapter(context);
		mCarsList = (ListView) viewParent.findViewById(R.id.carsList);
		mCarsList.setAdapter(mCarsAdapter);
		mCarsList.setVerticalScrollBarEnabled(false);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener){
		mCarsList.setOnItemClickListener(itemClickListener);
	}
	
	private void initPageInfo() {
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(doRetry);
	}
	
	/**
	 * Hiding the list leaves only the page info view visible until the result arrives; brandId is
	 * kept for retry and for getBrandId.
	 */
	public synchronized void getData(String mBrandID) {

		brandId = mBrandID;
		mCarsList.setVisibility(GONE);
		Task t = new Task(this, "http://api.tool.autosite.example/mobile/downSeriesInfo.do");
		t.setParameter(getRequestParameters());
		t.setOwner(this);
		IOManager.getInstance().addTask(t);
	}

	private RequestParams getRequestParameters() {
		RequestParams mParams = new RequestParams();
		mParams.put("brandId", brandId);
		return mParams;
	}

	public String getBrandId() {
		return brandId;
	}

	private List<Series> parserJsonData(final String string) {
		if (StringUtils.isNull(string))
			return null;
		List<Series> mSeries = null;
		try {

			Type type = new TypeToken<List<Series>>() {
			}.getType();
			mSeries = mGson.fromJson(string, type);

			if (mSeries != null && mSeries.size() > 1) {
				Collections.sort(mSeries, new Comparator<Series>() {

					@Override
					public int compare(Series lhs, Series rhs) {
						// Compares companyId as integers, so "3" sorts before "12"; a null or
						// non-numeric id throws, the catch below returns null, and the empty-list
						// text is shown.
						int tmp1 = Integer.parseInt(lhs.companyId);
						int tmp2 = Integer.parseInt(rhs.companyId);
						return tmp1 > tmp2 ? 1 : tmp1 == tmp2 ? 0 : -1;
					}
				});
			}
		} catch (Exception e) {
			return null;
		}
		return mSeries == null || mSeries.isEmpty() ? null : mSeries;
	}
	

	/**
	 * Shows the given items without a request and without changing brandId.
	 */
	public void setCollections(List<Object> mCollections) {
		if(mPageInfoView!=null){
			mPageInfoView.hideLoadingInfo();
		}
		mCarsList.setVisibility(VISIBLE);
		mCarsList.requestFocus();
		mCarsAdapter.setData(mCollections);

	}

	@Override
	public void handleTask(Task task, int operation) {
		if (task == null) {
			return;
		}
		switch (operation) {
		case IEvent.OP_START:
		case IEvent.OP_ING:
			mPageInfoView.showLoadingPage();
			break;

		case IEvent.OP_SUCCESS:
			// Empty data still sends message 999, with no obj, so the handler shows the empty-list
			// text.
			String data = task.getData().toString();

			if (!StringUtils.isNull(data)) {

				final List<Series> mSeriesResult = parserJsonData(data);
				final Message msg = new Message();
				msg.obj = mSeriesResult;
				msg.what = 999;
				mUIHandler.sendMessage(msg);
			} else {
				mUIHandler.sendEmptyMessage(999);
			}
			break;

		// Falls through, so failures and exceptions both end in the error page or the result page,
		// chosen by whether the cause was the network.
		case IEvent.OP_FAIL:

		case IEvent.OP_EXCEPTION:
			if (task.isNetworkError()) {
				mPageInfoView.showLoadingError();
			} else {
				mPageInfoView.showLoadingResult();
			}
			break;
		}
	}

}
