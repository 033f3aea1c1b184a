/*
 * Lists the models of one car series under a header that shows the series' picture and features,
 * and routes a tapped model according to where the page was opened from. initUI receives the
 * series either as a Series extra or only as an id. In the second case, loadSeriesInfo and
 * loadData are both queued, and handleTask tells the two replies apart by the task element. Both
 * requests share getRequestParams, which reads mSeriesId, so that id must be set before either
 * call. The select_model extra, kept in regSource, decides whether a tap returns the model to the
 * caller, passes it to another page, or opens the model's tabbed detail page.
 */
package com.raldero.cl.application;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.adapter.ModelsAdapter;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.manager.HistoryManager;
import com.raldero.cl.application.model.Models;
import com.raldero.cl.application.model.Series;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.io.RequestParams;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.image.SmartImageView;
import com.raldero.cl.engine.render.view.MPageInfoView;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.util.C;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 车型页 车型信息展示页
 */
public class ModelsPage extends BasePage {

	/**  显示车系信息 **/
	private Series mSeries;
	/**
	 * Set in initUI before any request is queued, either from the Series_Id extra or copied from
	 * the Series extra when that is given.
	 */
	private String mSeriesId;//车系id

	/** 车型信息列表*/
	private ModelsAdapter mModelsListAdapter;

	/** 车系图片*/
	private SmartImageView mImage;

	private TextView mModelName;

	private TextView mlevelName;

	private TextView mdisplacements;

	private TextView mCombinedConsumptions;

	private ListView mModelsList;

	//车形页 返回标示
	private int regSource = C.INVALID;

	private MPageInfoView mPageInfoView;


	private final Gson mGson = new Gson();
	/** 车型信息请求标识 **/
	private static final Object GET_MODELS_INFO = "GET_MODELS_INFO";
	/** 车系信息请求标识 **/
	private static final Object GET_SERIES_INFO = "GET_SERIES_INFO";

	/** 车型详细信息 listener*/
	private final AdapterView.OnItemClickListener mModelsListItemClickListener =new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Models models = (Models) mModelsListAdapter.getItem(position);
			// The model's brandId is taken from the series when the series is known; if the series
			// never loaded, the model keeps its own value.
			if (mSeries != null) models.brandId = mSeries.brandId;//需要加上车系信息中的品牌Id
			
			//配件选车返回标识 更改为当结果前车型,退出选车
			if(regSource == C.IS_SIGNUP){
				 
				// When picking a model for the caller, the model goes back as the result and,
				// unlike in the other branches, is not added to history.
				Intent intent = new Intent();
				intent.putExtra("Models", models);
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
			
			
			// 如果是计算器选车界面跳转，启动计算器页面并提供车型
			if(regSource == C.IS_CARCOMPUTING){
				Intent intent = new Intent(ModelsPage.this,CarComputingPage.class);
				intent.setAction("car_computing_select_car");
				
				intent.putExtra("Model_Name",models.seriesName + " " + models.modelName);// 车型名称
				intent.putExtra("bare_price",models.guidePrice); //指导价
				
				HistoryManager.getInstance(ModelsPage.this).addHistoryToQueue(models);//加入历史记录
				
				// Clear-top brings back an existing calculator page in the stack and closes the
				// pages above it, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(intent);
				finish();
				return;
				
				// 如果是车形对比界面跳转，启动对比页面并提供车型
			}else if(regSource == C.IS_CONTRASTSTYLE){
				Intent intent = new Intent(ModelsPage.this,ContrastStylePage.class);// 跳转到对比实体页面
				intent.setAction("contrast_style_select_car");// 设置类型为选择车型
				intent.putExtra("Models", models);// 传递车型数据
				HistoryManager.getInstance(ModelsPage.this).addHistoryToQueue(models);//加入历史记录
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除栈中位于对比页面之上的页面
				startActivity(intent);// 启动车型对比界面
				finish();// 结束本Activity
			}else{
				// On the default path the tabbed model page opens while this list stays open, so
				// the user can come back to it.
				Intent toIntent = new Intent(ModelsPage.this, ModelsTabPage.class);
				toIntent.putExtra("Models", models);
				toIntent.putExtra("page_title_color", getIntent().getStringExtra("page_title_color"));
				startActivity(toIntent);
				HistoryManager.getInstance(ModelsPage.this).addHistoryToQueue(models);//加入历史记录
			}

		}
	};


	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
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
		setContentView(R.layout.models_page);
		mImage = (SmartImageView) findViewById(R.id.image);
		mModelName = (TextView)findViewById(R.id.modelName);
		mlevelName = (TextView)findViewById(R.id.levelName);
		mdisplacements  = (TextView)findViewById(R.id.displacements);
		mCombinedConsumptions = (TextView)findViewById(R.id.combinedConsumptions);
		mModelsList = (ListView) findViewById(R.id.modelsList);//加载车型列表 listview

		mModelsList.setVerticalScrollBarEnabled(false);//隐藏滚动条
		mModelsList.setOnItemClickListener(mModelsListItemClickListener);//加载 item点击事件.

		Intent intent = getIntent();
		//车型车形 页面跳转
		regSource = intent.getIntExtra("select_model", C.INVALID);

		mSeries = intent.getParcelableExtra("Series");
		mSeriesId = intent.getStringExtra("Series_Id");//车系id
		// Without a Series extra the header must be fetched, which needs Series_Id; with neither
		// extra, the page closes before any request.
		if(mSeries == null){//Series 参数信息为空 进行车系车特征的加载
			if(StringUtils.isNull(mSeriesId)){
				MToastDialog.showMsg(this, "数据异常,无法加载");
				finish();
				return ;
			}else{
				loadSeriesInfo();	
			}
		}else{//Series 参数加载车系车特征信息
			mSeriesId =mSeries.seriesId;//车系id
			updateSeriesInfo(mSeries);
		}

		// Models are requested however the series arrived.
		loadData();
		initPageInfo();
	}

	
	/**
	 * 更新 车系车特征
	 * @param mSeries
	 */
	public void updateSeriesInfo(Series mSeries) {
		mImage.setImageUrl(mSeries.imagePath);
		// The picture is scaled to the current width of its FrameLayout parent.
		mImage.setScalingDimensions(((FrameLayout) mImage.getParent())
				.getWidth());
		//设置具体特征
		mlevelName.setText(getString(R.string.models_level_name) + "  " + mSeries.levelName);
		mdisplacements.setText(getString(R.string.models_displacements) + "  " + mSeries.displacements);
		mCombinedConsumptions.setText(getString(R.string.models_combinedConsumptions) + "  " + mSeries.combinedConsumptions);
		mModelName.setText(mSeries.seriesName);
	}
	
	
	
	
	/**
	 * 初始化加载状态
	 * */
	private void initPageInfo() {
		mPageInfoView = (MPageInfoView)findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(new MPageInfoView.RetryListener() {
			@Override
			public void doRetry() {
				loadData();
			}
		});
	}

	/**
	 * 车系车特征 信息加载
	 */
	private void loadSeriesInfo() {
		// The task is tagged GET_SERIES_INFO, so handleTask routes its reply to
		// parserSeriesJsonData.
		Task t = new Task(GET_SERIES_INFO,"http://api.tool.autoinfo.example/mobile/downSeriesInfo.do");
		t.setParameter(getRequestParams());
		t.setOwner(this);
		IOManager.getInstance().addTask(t);
	}

	/**
	 *  车系车特征数据解析
	 */
	private void parserSeriesJsonData(final String jsonStr) {

		try {
			if(StringUtils.isNull(jsonStr)){
				return ;
			}

			final Type type = new TypeToken<List<Series>>() {
			}.getType();
			List<Series> mLists = mGson.fromJson(jsonStr, type);
			if(StringUtils.isEmpty(mLists)){
				return;
			}
			//获取车系数据
			mSeries = mLists.get(0);
		}catch (Exception e) {}
	}


	/**
	 * 加载车型详细信息
	 */
	private void  loadData(){
		Task t = new Task(GET_MODELS_INFO,"http://api.tool.autoinfo.example/mobile/downModelInfo.do");
		t.setParameter(getRequestParams());
		t.setOwner(this);
		IOManager.getInstance().addTask(t);
	}

	private RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.put("seriesId", mSeriesId);
		ClApplication mClApplication = (ClApplication) getApplication();
		params.put("ProdectName",mClApplication.getProductName());
		params.put("ProductOS",mClApplication.getProductOS());
		params.put("PhoneType",mClApplication.getPhoneType());
		params.put("PhoneID",mClApplication.getPhoneID());
		params.put("Version",mClApplication.getVersionID());
		return params;
	}

	/**
	 * 车型信息加载
	 * @param mModels
	 */
	private void updateModelsList(final List<Models> mModels) {
		// The adapter is created on the first successful load and reused afterwards, so a retry
		// only replaces its data.
		if (mModelsListAdapter == null) {
			mModelsListAdapter = new ModelsAdapter(this);
			mModelsList.setAdapter(mModelsListAdapter);
		}
		mModelsListAdapter.setData(mModels);
		mModelsListAdapter.notifyDataSetChanged();//更新
	}


	/**
	 * 解析车型数据
	 * @param jsonStr
	 * @return
	 */
	private List<Models> parserJsonData(final String jsonStr) {
		if (StringUtils.isNull(jsonStr)) {
			return null;
		}
		final Type type = new TypeToken<List<Models>>() {
		}.getType();
		List<Models> mData = null;
		try {
			mData = mGson.fromJson(jsonStr, type);
		} catch (Exception e) {}
		// Returns null when StringUtils.isNull rejects the text or Gson throws; handleTask then
		// shows a "no information" message.
		return mData;
	}

	@Override
	public void handleTask(final Task task, final int operation) {
		final Object srcElement = task.getElement();
		switch (operation) {
		case IEvent.OP_START:
			// Only the models request drives the loading overlay; the series request starts and
			// fails without showing anything.
			if (srcElement == GET_MODELS_INFO) {
				mPageInfoView.showLoadingPage();
			}

			break;
		case IEvent.OP_SUCCESS:
			final String result = (String) task.getData();
			if (srcElement == GET_MODELS_INFO) {
				final List<Models> mModels = parserJsonData(result);
				if (mModels == null) {
					mPageInfoView.showLoadingResult("未获取到信息");
					return;
				}
				updateModelsList(mModels);
				mPageInfoView.hideLoadingInfo();
			} else {
				// Any other element is the series request; its reply updates the header only if a
				// series was parsed.
				parserSeriesJsonData(result);
				if (mSeries != null) {
					updateSeriesInfo(mSeries);
				}
			}
			break;
		// Only OP_FAIL on the models request shows the error view with its retry; other operations
		// change nothing here.
		case IEvent.OP_FAIL:
			if (srcElement == GET_MODELS_INFO) {
				mPageInfoView.showLoadingError();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 进入车型图片
	 */
	public void toModelPic(View v){
		// Does nothing until a series is known, either from the extra or from the series reply.
		if (mSeries == null) return;
		Intent toIntent = new Intent(this,ModelsPicturePage.class);
		toIntent.putExtra("Model_Name", mSeries.seriesName);
		toIntent.putExtra("Series_Id", mSeries.seriesId);
		toIntent.putExtra("page_title_color", getIntent().getStringExtra("page_title_color"));
		startActivity(toIntent);
	}
}
