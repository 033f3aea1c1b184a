/*
 * Shows a list of phone contacts fetched as JSON from a remote endpoint; tapping an entry dials
 * its number through callPhone. initUI sets up the list and calls loadData, which queues a Task
 * with IOManager and makes this page its owner. handleTask shows loading or error states and, on
 * success, parses the JSON with Gson and posts the result as message 999. mUIHandler then fills
 * the adapter or shows an empty-list text. The retry listener runs loadData again.
 */
package com.raldero.cl.application;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.raldero.cl.R;
import com.raldero.cl.application.adapter.CommonGridAdapter;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.model.CommonListData;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.render.view.MPageInfoView;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ContactDrivePage extends BasePage {

	/** 整体加载页面信息显示. */
	private MPageInfoView mPageInfoView;

	private ListView mListView;

	private CommonGridAdapter mCommonListAdapter;

	/**
	 * One Gson instance, created in the constructor, is reused by every parse.
	 */
	private final Gson mGson;

	protected String pageTitle = "代驾";

	public ContactDrivePage() {
		mGson = new Gson();
	}

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		// The title comes from the caller's "page_title" extra.
		mTitleBar.initCenterTitle(getIntent().getStringExtra("page_title"));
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
		setContentView(R.layout.common_list_page);
		mListView = (ListView) findViewById(R.id.common_list);
		mListView.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		// The adapter gets MItemClickListener, so clicks on its item views come back here with the
		// item index stored in the view tag.
		mCommonListAdapter = new CommonGridAdapter(this, MItemClickListener);
		mListView.setAdapter(mCommonListAdapter);
		mListView.setVerticalScrollBarEnabled(false);
		initPageInfo();
		loadData();
	}

	private void initPageInfo() {
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(doRetry);
		// The page info view is shown from the start, so loading state covers the list until data
		// arrives.
		mPageInfoView.setVisibility(View.VISIBLE);
	}

	/** 重试监听器,重新加载数据. */
	private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {
		@Override
		public void doRetry() {
			loadData();
		}
	};

	/** 项目点击事件. */
	private final View.OnClickListener MItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must hold an Integer index into the adapter's data; any other tag makes this
			// cast throw.
			int vId = (Integer) v.getTag();
			CommonListData temp = mCommonListAdapter.getItemData(vId);
			callPhone(temp.phone, null);
		}
	};

	/** 加载远程数据. */
	protected void loadData() {
		// Owning the task ties it to this page; its progress comes back through handleTask.
		Task t = new Task(this, "http://m.carportal.example/api/QCBL/DaiJia.ashx");
		t.setOwner(this);
		IOManager.getInstance().addTask(t);
	}

	/**
	 * Returns null for null or empty input, for a JSON array with no items such as "[]", and for
	 * any parse exception, which is swallowed. The caller therefore sees one null for every
	 * "nothing to show" case.
	 */
	private List<CommonListData> parserJsonData(String jsonData) {
		List<CommonListData> mCommonListData = null;
		if (StringUtils.isNull(jsonData)) {
			return mCommonListData;
		}
		try {
			Type type = new TypeToken<List<CommonListData>>() {
			}.getType();
			mCommonListData = mGson.fromJson(jsonData, type);
			if (mCommonListData == null || mCommonListData.size() <= 0) {
				mCommonListData = null;
			}

		} catch (Exception e) {
		}
		return mCommonListData;
	}

	@Override
	public void handleTask(Task task, int operation) {
		if (task == null)
			return;
		switch (operation) {
		case IEvent.OP_START:
		case IEvent.OP_ING:
			mPageInfoView.showLoadingPage();
			break;
		case IEvent.OP_SUCCESS:
			// Empty response data sends no message, so the loading page stays shown.
			String cacheData = task.getData().toString();
			if (!StringUtils.isNull(cacheData)) {
				List<CommonListData> mCommonListData = parserJsonData(cacheData);
				Message msg = new Message();
				msg.obj = mCommonListData;
				msg.what = 999;
				// The parsed list, possibly null, is passed to the UI thread in msg.obj.
				mUIHandler.sendMessage(msg);
			}
			break;
		case IEvent.OP_FAIL:
		case IEvent.OP_EXCEPTION:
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

	/**
	 * A Handler made with no Looper binds to the thread that creates the page, so the list is
	 * updated on the UI thread.
	 */
	private final Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			int id = message.what;
			switch (id) {
			case 999:
				if (mPageInfoView != null) {
					mPageInfoView.hideLoadingInfo();
				}
				// A null obj means the response was empty, unparsable or had no items, and only
				// the empty-list text is shown.
				if (message.obj != null) {
					mListView.setVisibility(View.VISIBLE);
					mListView.requestFocus();
					mCommonListAdapter.addData((List<CommonListData>) message.obj);
				} else {
					mPageInfoView.showLoadingResult("列表为空");
				}
				break;
			default:
				break;
			}
		}
	};
}
