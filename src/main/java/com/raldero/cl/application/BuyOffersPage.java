/*
 * Shows tabbed buy offers: a ViewPager backed by BuyOffersFragmentAdapter, with a TabPageIndicator
 * bound to it, using the models_tab_page layout. The title and its color come from the intent
 * extras.
 */
package com.raldero.cl.application;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.fragment.BuyOffersFragmentAdapter;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.engine.render.viewpaper.TabPageIndicator;

public class BuyOffersPage extends BasePage {
	private MTitleBarView mTitleBar;
	private TabPageIndicator indicator;
	private BuyOffersFragmentAdapter mBuyOffersFragmentAdapter;

	@Override
	public void initTitleBar() {
		mTitleBar = ((MTitleBarView) findViewById(R.id.mTitleBarView));
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle(getIntent().getStringExtra("page_title"));
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public String getTitleBarInfo() {
		return mTitleBar.getBgColor();
	}

	@Override
	public void initUI() {
		setContentView(R.layout.models_tab_page);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);

		mBuyOffersFragmentAdapter = new BuyOffersFragmentAdapter(
				getSupportFragmentManager());
		// Keeps up to two pages on each side of the current one alive instead of rebuilding them.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(mBuyOffersFragmentAdapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Null until initUI runs. Each time the page starts again, the adapter is told to refresh
		// its fragments.
		if (mBuyOffersFragmentAdapter != null) {
			mBuyOffersFragmentAdapter.notifyDataSetChanged();
		}
	}

}
