/*
 * Shows one model's tabs in a ViewPager with a tab indicator, built from the Models object passed
 * in the intent.
 */
package com.raldero.cl.application;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.fragment.ModelsTabFragmentAdapter;
import com.raldero.cl.application.model.Models;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.engine.render.viewpaper.TabPageIndicator;

public class ModelsTabPage extends BasePage {

	private Models mModels;

	private MTitleBarView mTitleBar;

	@Override
	public void initTitleBar() {
		mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		// mModels is set in initUI, so this needs initUI to have run first.
		mTitleBar.initCenterTitle(mModels.modelName);
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public String getTitleBarInfo() {
		// Reads the colour from mTitleBar, which only initTitleBar assigns.
		return mTitleBar.getBgColor();
	}

	@Override
	public void initUI() {
		setContentView(R.layout.models_tab_page);
		mModels = getIntent().getParcelableExtra("Models");
		ViewPager mPager = (ViewPager) findViewById(R.id.pager);
		// A limit of 2 keeps up to two pages on each side of the current one alive, so
		// neighbouring tabs are built before they are shown.
		mPager.setOffscreenPageLimit(2);// 预加载
		ModelsTabFragmentAdapter mModelsTabFragmentAdapter = new ModelsTabFragmentAdapter(getSupportFragmentManager(), mModels);
		mPager.setAdapter(mModelsTabFragmentAdapter);
		final TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
	}

}
