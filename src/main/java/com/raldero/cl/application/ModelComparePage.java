/*
 * Compares the parameters of two car models side by side. initUI reads two Models from the intent,
 * the first as the original and the second as the one compared, and shows their names and
 * pictures. It then sets up the pinned-header parameter list, and loadData queues one request for
 * both model ids. handleTask parses the reply into mParamParent, which must hold two entries, and
 * hands each side's parameters to CompareParamtersAdapter in the same left/right order as the
 * header. changeParamsState later toggles whether parameters that are equal on both sides are
 * listed.
 */
package com.raldero.cl.application;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.adapter.CompareParamtersAdapter;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.model.Models;
import com.raldero.cl.application.model.ParamParent;
import com.raldero.cl.engine.base.IEvent;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.io.RequestParams;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.image.SmartImageView;
import com.raldero.cl.engine.render.view.MPageInfoView;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.engine.render.view.PinnedHeaderListView;
import com.raldero.cl.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 车型对比页
 */
public class ModelComparePage extends BasePage {

	private List<Models> mCompareLists;

	private Models originalModels;

	private Models compareModels;

	private TextView originalModelsName;

	private SmartImageView originalModelsImage;

	private TextView compareModelsName;

	private SmartImageView compareModelsImage;


	/** 对比参数数据*/
	private List<ParamParent> mParamParent;

	/** 参数对比适配器*/
	private CompareParamtersAdapter mModelsCompareAdapter;

	private PinnedHeaderListView mParamtersListView;

	private MPageInfoView mPageInfoView;
	private View viewParent;

	private Button mParamsBtn;

	private final Gson mGson = new Gson();

	// 重试的接口
	private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {
		@Override
		public void doRetry() {
			loadData();
		}
	};

	/**
	 * True while parameters equal on both models are shown; changeParamsState flips it and derives
	 * the button label from it.
	 */
	private boolean isShowSameData = true;

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle("车型对比");
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initUI() {

		setContentView(R.layout.model_compare_page);

		mCompareLists = getIntent().getParcelableArrayListExtra("Models");

		// A null or empty list of selected models closes the page with a message before any view
		// is filled.
		if(StringUtils.isEmpty(mCompareLists)){
			MToastDialog.showMsg(ModelComparePage.this, "选择的对比车型异常,请重新选择");
			finish();
			return ;
		}
		// A list holding only one model makes get(1) throw; the exception is swallowed, so
		// compareModels stays null and the check below closes the page.
		try {
			originalModels = mCompareLists.get(0);
			compareModels = mCompareLists.get(1);
		} catch (Exception e) {
		}

		if(originalModels == null || compareModels == null){
			MToastDialog.showMsg(ModelComparePage.this, "选择的对比车型异常,请重新选择");
			finish();
			return ;
		}
		originalModelsName = (TextView)findViewById(R.id.original_models_name);
		originalModelsName.setText(originalModels.seriesName + "/" + originalModels.modelName);
		compareModelsName = (TextView)findViewById(R.id.compare_models_name);
		compareModelsName.setText(compareModels.seriesName + "/" + compareModels.modelName);


		originalModelsImage = (SmartImageView) findViewById(R.id.originalImage);
		originalModelsImage.setImageUrl(originalModels.imagePath,R.drawable.img_border,R.drawable.img_border);
		// Each picture is scaled to half the screen width, for example 1080 >> 1 = 540 pixels.
		originalModelsImage.setScalingDimensions(ClApplication.mScreenWidth>>1);

		compareModelsImage = (SmartImageView) findViewById(R.id.compareImage);
		compareModelsImage.setImageUrl(compareModels.imagePath,R.drawable.img_border,R.drawable.img_border);
		compareModelsImage.setScalingDimensions(ClApplication.mScreenWidth>>1);

		initListView();
		loadData();
	}


	/**
	 * 车型详细参数
	 */
	private void initListView() {
		viewParent = findViewById(R.id.parameter_view_parent);
		mModelsCompareAdapter = new CompareParamtersAdapter(this);

		mParamtersListView = (PinnedHeaderListView)viewParent.findViewById(R.id.paramters_list);
		mParamtersListView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mParamtersListView.setSelector(R.drawable.common_list_item_selector);
		mParamtersListView.setAdapter(mModelsCompareAdapter);

		View header = LayoutInflater.from(this).inflate(R.layout.list_short_header,
				mParamtersListView, false);

		// 设置section header
		mParamtersListView.setPinnedHeaderView(header);

		mParamtersListView.setOnScrollListener(mModelsCompareAdapter);
		mParamtersListView.setVerticalScrollBarEnabled(true);
		mParamtersListView.setFastScrollEnabled(false);

		View btnTop = viewParent.findViewById(R.id.btn_top);
		btnTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 回到顶部
				if (mParamtersListView != null) {
					mParamtersListView.setSelection(0);
				}
			}
		});

		initPageInfo();
	}
	/**
	 * 初始化加载状态
	 * */
	private void initPageInfo() {
		mPageInfoView = (MPageInfoView)viewParent.findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(doRetry);
	}

	private void loadData(){
		// The page itself is the task's element; handleTask does not inspect it, since this page
		// queues only this one request.
		Task t = new Task(this,"http://api.tool.autoinfo.example/mobile/downModelDetailNew.do");
		t.setOwner(this);
		t.setParameter(getRequestParams());
		IOManager.getInstance().addTask(t);
	}


	private RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		// Both ids go in one comma-separated parameter, so ids 101 and 202 give "101,202"; the
		// reply is matched back by modelId, not by this order.
		String  modelsIds = originalModels.modelId + "," + compareModels.modelId;
		params.put("modelIds", modelsIds);
		return params;
	}

	private List<ParamParent> parserJsonData(String jsonStr) {
		if (StringUtils.isNull(jsonStr)) {
			return null;
		}

		try {
			final Type type = new TypeToken<List<ParamParent>>() {
			}.getType();
			// The parsed list is kept in mParamParent, which handleTask reads right after this
			// method returns.
			mParamParent = mGson.fromJson(jsonStr, type);
		} catch (Exception e) {
		}
		// Returns the list only when it holds exactly two entries, one per model; a null, empty or
		// differently sized list yields null.
		return !StringUtils.isEmpty(mParamParent) && mParamParent.size() == 2?mParamParent:null;
	}


	@Override
	public void handleTask(Task task, int operation) {
		switch (operation) {
		case IEvent.OP_START:
			mPageInfoView.showLoadingPage();
			break;
		case IEvent.OP_SUCCESS:
			final String result = (String) task.getData();
			if (parserJsonData(result) == null) {
				mPageInfoView.showLoadingResult(getResources().getString(
						R.string.loading_page_result));
				return;
			}
			if(mModelsCompareAdapter != null){
				if(mParamParent.get(0).modelId.equals(originalModels.modelId)){//返回结果顺序可能与请求顺序相反,所以做个判断
					// The adapter takes the original model's parameters first, matching the
					// left-hand name and picture.
					mModelsCompareAdapter.setSectionAdapter(mParamParent.get(0).getParamters(),mParamParent.get(1).getParamters());
				}else{
					mModelsCompareAdapter.setSectionAdapter(mParamParent.get(1).getParamters(),mParamParent.get(0).getParamters());
				}
			}
			mPageInfoView.hideLoadingInfo();

			break;
		// A failure and an exception are handled alike; only a network error gets its own message,
		// otherwise the view's default result text is shown.
		case IEvent.OP_FAIL:
		case IEvent.OP_EXCEPTION:
			if (task.isNetworkError()) {
				mPageInfoView.showLoadingResult(getResources().getString(
						R.string.network_error_tip));
			} else {
				mPageInfoView.showLoadingResult();
			}
			break;
		default:
			break;
		}
	}


	public void changeParamsState(View v){
		// The button is remembered from the first call, so later calls use it whatever view they
		// pass.
		if(mParamsBtn == null){
			mParamsBtn = (Button) v;
		}
		// Nothing toggles until the adapter reports it can compare, but the label is still set
		// from the current flag. For example, starting from true, the first click hides equal
		// rows, sets the flag to false and shows "显示相同参数".
		if(mModelsCompareAdapter != null&&mModelsCompareAdapter.canCompare()){
			if(isShowSameData){
				mModelsCompareAdapter.hide();
			}else{
				mModelsCompareAdapter.show();
			}
			isShowSameData = !isShowSameData;
		}
		mParamsBtn.setText(isShowSameData ? "隐藏相同参数" : "显示相同参数");
	}
}
