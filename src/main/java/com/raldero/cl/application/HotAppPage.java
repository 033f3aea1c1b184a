/*
 * Lists recommended apps fetched as JSON and opens DownloadAppPage for a tapped entry. initUI sets
 * up the list and status view, then loadData queues a request. handleTask reacts to the request's
 * events, parses the reply and posts the list to mUIHandler, which fills the adapter. The status
 * view's retry listener calls loadData again.
 */
package com.raldero.cl.application;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raldero.cl.R;
import com.raldero.cl.application.adapter.HotAppAdapter;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.model.HotApp;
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

public class HotAppPage extends BasePage {

	private MPageInfoView mPageInfoView;

	private ListView mListView;

	private HotAppAdapter mHotAppAdapter;

	/**
	 * Retry just calls loadData again, starting a new request.
	 */
	private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {
		public void doRetry() {
			loadData();
		}
	};

	/**
	 * Created on the activity's thread, so message 999 is handled there; a null list means the
	 * reply parsed to nothing and shows "列表为空".
	 */
	private final Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 999:
				if (mPageInfoView != null)
					mPageInfoView.hideLoadingInfo();
				if (msg.obj != null) {
					mListView.setVisibility(View.VISIBLE);
					mListView.requestFocus();
					mHotAppAdapter.addData((List<HotApp>) msg.obj);
				} else {
					mPageInfoView.showLoadingResult("列表为空");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle("精品应用");
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {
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
				R.drawable.list_item_divideline));
		mHotAppAdapter = new HotAppAdapter(this);
		mListView.setAdapter(mHotAppAdapter);
		mListView.setSelector(R.drawable.common_list_item_selector);
		
		mListView.setOnItemClickListener(ItemClickListener);
		
		/* page Info */
		initPageInfo();
		// loadData runs after initPageInfo so the status view exists when the first task event
		// shows the loading page.
		loadData();
	}

	private void initPageInfo() {
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(doRetry);
		mPageInfoView.setVisibility(View.VISIBLE);
	}
	
	protected void loadData() {
		Task t = new Task(this, "http://api.tool.autoportal.example/mobile/downMobileClientProgramInfo.do?type=2");
		t.setOwner(this);
		IOManager.getInstance().addTask(t);
	}

	private final Gson mGson = new Gson();

	/**
	 * Returns null for an empty string, an empty or null array, or any parse error, so the handler
	 * cannot tell bad JSON from an empty list.
	 */
	private List<HotApp> parserJsonData(String json) {
		List<HotApp> list = null;
		if (!StringUtils.isNull(json)) {
			try {
				Type type = new TypeToken<List<HotApp>>() {
				}.getType();
				List<HotApp> mHotApps = mGson.fromJson(json, type);
				if (mHotApps == null || mHotApps.size() <= 0)
					mHotApps = null;
				list = mHotApps;
			} catch (Exception e) {
			}
		}
		return list;
	}

	@Override
	public void handleTask(Task task, int what) {
		if (task != null) {
			switch (what) {
			case IEvent.OP_START:
			case IEvent.OP_ING:
				mPageInfoView.showLoadingPage();
				break;
			case IEvent.OP_SUCCESS:
				String data = task.getData().toString();
				// Only an empty raw reply shows "暂无精品应用" here; a non-empty reply that parses to
				// nothing goes through the handler instead.
				if (!StringUtils.isNull(data)) {
					List<HotApp> mHotApps = parserJsonData(data);
					Message msg = new Message();
					msg.obj = mHotApps;
					msg.what = 999;
					mUIHandler.sendMessage(msg);
				} else {
					mPageInfoView.showLoadingResult("暂无精品应用");
				}
				break;
			case IEvent.OP_FAIL:
			case IEvent.OP_EXCEPTION:
				// A network error shows the error view; other failures show the plain result view.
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
	}
	
	private AdapterView.OnItemClickListener ItemClickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent toIntent = new Intent(HotAppPage.this, DownloadAppPage.class);
			// The HotApp goes under "recommend", the key DownloadAppPage reads; a null item there
			// makes that page close with a toast.
			toIntent.putExtra("recommend",(HotApp)mHotAppAdapter.getItem(position));
            startActivity(toIntent);
            
		}
	};
}
