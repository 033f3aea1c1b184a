/*
 * Keeps the list of car models queued for comparison and starts a comparison of exactly two of
 * them. The footer row opens BrandPage in contrast-selection mode. The chosen model comes back
 * through onNewIntent with the action "contrast_style_select_car" and is added to
 * ContrastManager's queue. The title-bar button switches the adapter between normal and delete
 * mode, with isOk tracking which one is active. toCompare checks the selected models and opens
 * ModelComparePage only when exactly two are picked.
 */
package com.raldero.cl.application;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.adapter.ContrastModelsAdapter;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.manager.ContrastManager;
import com.raldero.cl.application.model.Models;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.util.C;
import com.raldero.cl.util.StringUtils;

import java.util.ArrayList;

public class ContrastStylePage extends BasePage {
	private ContrastModelsAdapter mContrastModelsAdapter;
	private ListView mListView;
	/**
	 * True means not editing, and the right button then reads "编辑".
	 */
	private boolean isOk = true;
	/** 标题栏编辑按钮. */
	private TextView mRightBtn;

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle(getIntent().getStringExtra("page_title"));
		mTitleBar.initLeftButton("", R.drawable.btn_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mRightBtn = mTitleBar.initRightButton("编辑", -1,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is flipped first; changeEditState then applies it to the
						// adapter and button text and stores it again.
						isOk = !isOk;
						changeEditState(isOk);
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the page becomes visible, edit mode is turned off.
		changeEditState(true);
	}

	/**
	 * 经操作改变编辑状态.
	 * 
	 * @param state true 表示非编辑状态
	 */
	private void changeEditState(boolean state) {
		// The adapter only gets the delete flag when it has rows. The flag is inverted because
		// state true means not editing, so changeEditState(false) calls updateDelState(true).
		if (mContrastModelsAdapter != null
				&& mContrastModelsAdapter.getCount() > 0) {
			mContrastModelsAdapter.updateDelState(!state);
		}
		if (state) {
			mRightBtn.setText("编辑");
		} else {
			mRightBtn.setText("完成");
		}
		isOk = state;
	}

	@Override
	public void initUI() {
		setContentView(R.layout.contrast_style_page);
		mListView = (ListView) findViewById(R.id.contrast_list);
		mContrastModelsAdapter = new ContrastModelsAdapter(this);

		// The footer row is built in code, not from a layout, and opens model selection when
		// clicked.
		LinearLayout mAddModelParent = new LinearLayout(this);
		mAddModelParent.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mAddModelParent.setGravity(Gravity.CENTER);
		TextView addModel = new TextView(this);
		addModel.setGravity(Gravity.CENTER);
		addModel.setPadding(20, 20, 20, 20);
		addModel.setTextColor(getResources().getColor(
				R.color.common_text_color));
		Drawable drawable = getResources().getDrawable(R.drawable.add);
		// The icon's bounds are made 5 pixels wider than its minimum width, which leaves a gap
		// before the text.
		drawable.setBounds(0, 0, drawable.getMinimumWidth() + 5,
				drawable.getMinimumHeight());
		addModel.setCompoundDrawables(drawable, null, null, null);
		addModel.setText("添加对比车型");
		addModel.setTextSize(18f);
		mAddModelParent.setClickable(true);
		mAddModelParent
				.setBackgroundResource(R.drawable.common_list_item_selector);
		mAddModelParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toIntent = new Intent(ContrastStylePage.this,
						BrandPage.class);
				// This extra tells BrandPage that the model is being picked for comparison.
				toIntent.putExtra("select_model", C.IS_CONTRASTSTYLE);
				toIntent.putExtra("page_title_color",
						getIntent().getStringExtra("page_title_color"));
				startActivity(toIntent);
			}
		});

		mAddModelParent.addView(addModel);
		// The footer is added before setAdapter, which older platform versions require for list
		// footers.
		mListView.addFooterView(mAddModelParent);
		mListView.setAdapter(mContrastModelsAdapter);
		mContrastModelsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the contrast-selection action is handled. Other intents, and intents with no
		// "Models" extra, are ignored and do not reach super.onNewIntent.
		if (intent.getAction().equals("contrast_style_select_car")) {
			Models mModelBean = intent.getParcelableExtra("Models");
			if (mModelBean != null) {
				// The model goes into ContrastManager's queue, and the adapter is then told to
				// redraw.
				ContrastManager.getInstance(this).addContrastToQueue(mModelBean);
				mContrastModelsAdapter.notifyDataSetChanged();
				super.onNewIntent(intent);
			}
		}
	}

	/**
	 * 点击开始按钮进行车型对比.
	 * 
	 * @param v 被点击的视图
	 */
	public void toCompare(View v) {
		// With no rows there is nothing to compare, so only the toast is shown.
		if (mContrastModelsAdapter == null
				|| (mContrastModelsAdapter.getCount() <= 0)) {
			MToastDialog.showMsg(this, "请先添加车型,再进行对比");
			return;
		}
		ArrayList<Models> compareModels = mContrastModelsAdapter
				.getComparisonModels();
		// An empty selection asks the user to choose models. Any count other than 2, for example 1
		// or 3, shows the "only two at a time" message instead.
		if (StringUtils.isEmpty(compareModels)) {
			MToastDialog.showMsg(this, "请选择车型对比");
		} else if (compareModels.size() != 2) {
			MToastDialog.showMsg(this, "每次只能对比两款车型");
		} else {
			Intent toIntent = new Intent(ContrastStylePage.this,
					ModelComparePage.class);
			// The two selected models are passed as parcelables under "Models", along with the
			// same title colour this page received.
			toIntent.putParcelableArrayListExtra("Models", compareModels);
			toIntent.putExtra("page_title_color",
					getIntent().getStringExtra("page_title_color"));
			startActivity(toIntent);
		}
	}
}
