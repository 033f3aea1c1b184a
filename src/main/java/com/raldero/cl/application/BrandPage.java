/*
 * Shows a letter-indexed list of car brands, with a side drawer that lists a tapped brand's series
 * and models. Tapping an item in the drawer opens a next page, chosen by the "select_model" extra.
 * initUI builds the list, the drawer and the CarsView, then initData calls loadData. loadData
 * either parses the cached brand JSON or queues a network Task whose result comes back through
 * handleTask. Both paths post message 999 to mUIHandler, which hides the loading view, hands the
 * list to the adapter and shows the letter index. tempView tracks the highlighted brand row
 * between clicks and when the drawer closes.
 */
package com.raldero.cl.application;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldero.cl.R;
import com.raldero.cl.application.adapter.BrandAdapter;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.cache.ConfigCache;
import com.raldero.cl.application.manager.HistoryManager;
import com.raldero.cl.application.model.Brand;
import com.raldero.cl.application.model.Models;
import com.raldero.cl.application.model.Series;
import com.raldero.cl.application.part.CarsView;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.render.view.MLetterView;
import com.raldero.cl.engine.render.view.MPageInfoView;
import com.raldero.cl.engine.render.view.MScrollerLinearLayout;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.engine.render.view.PinnedHeaderListView;
import com.raldero.cl.util.C;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class BrandPage extends BasePage {
	/**
	 * Width of the drawer: 33/40 of the screen width, dividing first. For example, 720 / 40 = 18,
	 * then 18 * 33 = 594. It is computed once, when the class loads, so it uses mScreenWidth as it
	 * was at that moment.
	 */
	public static final int TEMP_W = ClApplication.mScreenWidth / 40 * 33;
	private PinnedHeaderListView mBrandList;

	private BrandAdapter mBrandAdapter;
	/**
	 * Last list delivered by message 999. onStart reuses it to rebuild the sections.
	 */
	private List<Object> tempData = null;
	private MScrollerLinearLayout mSlidingDrawer;
	private RelativeLayout mListParent;
	private CarsView mCarsView;
	private MPageInfoView mPageInfoView;
	private int regSource;
	/**
	 * Built with the no-argument Handler while the activity is being constructed, so messages run
	 * on that thread's looper. Message 999 is the only case it acts on.
	 */
	private final Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				if (mPageInfoView != null) {
					mPageInfoView.hideLoadingInfo();
				}
				// parserJsonData returns null for bad or empty JSON, so the list handed to the
				// adapter here can be null.
				tempData = (List<Object>) msg.obj;
				mBrandAdapter.setSectionAdapter(tempData);
				mListParent.setVisibility(View.VISIBLE);
				showLetterList();
				break;
			default:
				break;
			}
		}
	};

	private Gson mGson = new Gson();

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = ((MTitleBarView) findViewById(R.id.mTitleBarView));
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle("选择车型");
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initUI() {
		setContentView(R.layout.brand_page);

		mListParent = (RelativeLayout) findViewById(R.id.brandListParent);

		mBrandAdapter = new BrandAdapter(this);
		mBrandAdapter.updateOnClickListener(mBrandListClickListener);

		mBrandList = (PinnedHeaderListView) findViewById(R.id.brandList);

		mBrandList.setAdapter(mBrandAdapter);

		// Inflated against the list to get layout params but not attached to it. The list holds it
		// as its pinned header.
		View header = getLayoutInflater().inflate(
				R.layout.list_short_header, mBrandList, false);
		mBrandList.setPinnedHeaderView(header);
		// The adapter also receives the scroll events.
		mBrandList.setOnScrollListener(mBrandAdapter);
		mBrandList.setVerticalScrollBarEnabled(false);

		mSlidingDrawer = new MScrollerLinearLayout(this);
		mSlidingDrawer.setScrollerListener(new MScrollerLinearLayout.MScrollerListener() {
			@Override
			public void onOpened() {
			}

			@Override
			public void onClosed() {
				// Closing the drawer clears the highlight left on the last tapped brand row.
				if (null != tempView) {
					tempView.setBackgroundColor(getResources().getColor(
							android.R.color.white));
				}
			}
		});

		mListParent.addView(mSlidingDrawer, new ViewGroup.LayoutParams(TEMP_W,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mCarsView = new CarsView(this);
		mCarsView.setOnItemClickListener(mCarsListItemClickListener);

		// mCarsView must exist before initData adds it to the drawer. mPageInfoView must be found
		// before loadData can lead to handleTask, which uses it without a null check.
		initPageInfo();
		initData();
	}

	private void initPageInfo() {
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(new MPageInfoView.RetryListener() {

			@Override
			public void doRetry() {
				loadData();
			}
		});
	}

	public void initData() {
		// Defaults to -1 when the extra is missing. It is read again when a model is tapped, to
		// choose the target page.
		regSource = getIntent().getIntExtra("select_model", -1);
		mSlidingDrawer.addView(mCarsView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		loadData();
	}

	/**
	 * On a cache hit, the data is parsed and posted straight away. On a miss, a Task owned by this
	 * page is queued, and its progress arrives in handleTask. The retry button also comes here.
	 */
	private void loadData() {
		String cacheData = ConfigCache
				.getUrlCache("http://api.carguide.example/mobile/downBrandInfo.do");
		if (StringUtils.isNull(cacheData)) {
			Task t = new Task(this, "http://api.carguide.example/mobile/downBrandInfo.do");
			t.setOwner(this);
			IOManager.getInstance().addTask(t);
		} else {
			List<Brand> mResult = parserJsonData(cacheData);
			final Message msg = new Message();
			msg.obj = mResult;
			msg.what = 999;
			// Posting rather than updating directly defers the list update until the current call,
			// such as initUI, has returned.
			mUIHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only after a first load has filled the adapter. On the first start the count is 0, and
		// the handler does this work instead.
		if (null != mBrandAdapter && mBrandAdapter.getCount() > 0) {
			mBrandAdapter.setSectionAdapter(tempData);
			showLetterList();
		}
	}

	@SuppressWarnings("unchecked")
	private List<Brand> parserJsonData(String json) {
		List<Brand> mResult = null;
		if (!StringUtils.isNull(json)) {
			try {
				Type listType = new TypeToken<List<Brand>>() {
				}.getType();
				mResult = mGson.fromJson(json, listType);
				if (mResult.size() <= 0) {
					mResult = null;
				}
			} catch (Exception e) {
				mResult = null;
			}
		}
		return mResult;
	}

	@Override
	public void handleTask(Task task, int type) {
		if (task != null) {
			switch (type) {
			case IEvent.OP_START:
			case IEvent.OP_ING:
				mPageInfoView.showLoadingPage();
				break;
			case IEvent.OP_SUCCESS:
				final String data = task.getData().toString();
				if (!StringUtils.isNull(data)) {
					// Deleting before setting leaves only the newest response cached.
					ConfigCache
							.delUrlCache("http://api.carguide.example/mobile/downBrandInfo.do");
					ConfigCache.setUrlCache(data,
							"http://api.carguide.example/mobile/downBrandInfo.do");
					List<Brand> mResult = parserJsonData(data);
					// An unparsable response is removed from the cache so the next load goes back
					// to the network. The null result is still posted.
					if (mResult == null) {
						ConfigCache.delUrlCache("http://api.carguide.example/mobile/downBrandInfo.do");
					}
					final Message msg = new Message();
					msg.obj = mResult;
					msg.what = 999;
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
	}

	/**
	 * Expects each row's tag to be an Integer position in the adapter. A Brand row loads that
	 * brand's series into the drawer. Any other row fills the drawer from the history queue. The
	 * drawer is opened if it is closed, and the highlight moves to the tapped row.
	 */
	private View.OnClickListener mBrandListClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int mId = (Integer) v.getTag();
			final Object obj = mBrandAdapter.getItem(mId);
			if (obj instanceof Brand) {
				final Brand brand = (Brand) obj;
				mCarsView.getData(brand.getBrandId());
			} else {
				mCarsView.setCollections((List) HistoryManager.getHistoryQueue());
			}
			if (!mSlidingDrawer.isOpened()) {
				mSlidingDrawer.change();
			}

			if (null != tempView) {
				tempView.setBackgroundColor(getResources().getColor(
						android.R.color.white));
			}
			// Remembered so that the next click, or closing the drawer, can reset this row to
			// white.
			tempView = v;
			tempView.setBackgroundColor(getResources().getColor(
					R.color.brand_item_selected_bg));
		}
	};

	private View tempView = null;

	/**
	 * A Series opens ModelsPage, forwarding regSource and the title color. For a Models item, the
	 * car computing and contrast style sources return the pick with CLEAR_TOP and then finish this
	 * page. Any other source opens ModelsTabPage and keeps this page.
	 */
	private AdapterView.OnItemClickListener mCarsListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter_view, View view, int pos,
				long id) {
			final Object obj = adapter_view.getAdapter()
					.getItem(pos);
			if (obj != null) {
				if (obj instanceof Series) {
					final Intent toIntent = new Intent(BrandPage.this,
							ModelsPage.class);
					toIntent.putExtra("Series", (Series) obj);
					toIntent.putExtra("select_model", regSource);
					toIntent.putExtra(
							"page_title_color",
							getIntent().getStringExtra("page_title_color"));

					startActivity(toIntent);
				} else if (obj instanceof Models) {
					if (regSource == C.IS_CARCOMPUTING) {
						final Intent intent = new Intent(BrandPage.this,
								CarComputingPage.class);
						intent.setAction("car_computing_select_car");
						// The series name and model name, joined by a single space.
						intent.putExtra("Model_Name",
								((Models) obj).seriesName + " "
										+ ((Models) obj).modelName);
						intent.putExtra("bare_price",
								((Models) obj).guidePrice);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else if (regSource == C.IS_CONTRASTSTYLE) {
						final Intent intent = new Intent(BrandPage.this,
								ContrastStylePage.class);
						intent.setAction("contrast_style_select_car");
						intent.putExtra("Models",
								(Models) obj);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						final Intent intent = new Intent(BrandPage.this,
								ModelsTabPage.class);
						intent.putExtra("Models",
								(Models) obj);
						startActivity(intent);
					}
				}
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back closes an open drawer and consumes the event. Otherwise it goes through normal
		// handling, which finishes the page.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (mSlidingDrawer.isOpened()) {
				mSlidingDrawer.change();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void showLetterList() {
		mBrandAdapter.initParams(mBrandList, true);
		MLetterView letterListView = (MLetterView) findViewById(R.id.MyLetterListView01);

		// When a history queue exists, the index is replaced with one that has an extra first
		// entry before A–Z. Otherwise the view keeps its existing index.
		if (HistoryManager.getHistoryQueue() != null) {
			String[] INDEX = { "最", "A", "B", "C", "D", "E", "F", "G", "H", "I",
					"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
					"U", "V", "W", "X", "Y", "Z" };
			letterListView.setINDEXINDICATOR(INDEX);
		}
		letterListView.setVisibility(View.VISIBLE);
		// The adapter reacts to letter touches on the index.
		letterListView.setOnTouchingLetterChangedListener(mBrandAdapter);
	}
}
