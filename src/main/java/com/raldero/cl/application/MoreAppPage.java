/*
 * Lists further apps in a plain list screen; the title and title colour come from the intent, and
 * MoreAppAdapter supplies the rows.
 */
package com.raldero.cl.application;

import android.view.View;
import android.widget.ListView;

import com.raldero.cl.R;
import com.raldero.cl.application.adapter.MoreAppAdapter;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.engine.render.view.MTitleBarView;

public class MoreAppPage extends BasePage {

	private ListView mListView;
	private MoreAppAdapter mMoreAppAdapter;

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle(getIntent().getStringExtra("page_title"));
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void initUI() {
		setContentView(R.layout.common_list_page);
		mListView = (ListView) findViewById(R.id.common_list);
		// setPadding takes raw pixels, not density-scaled units, so this inset appears smaller on
		// denser screens.
		mListView.setPadding(20, 20, 20, 20);
		mMoreAppAdapter = new MoreAppAdapter(this);
		mListView.setAdapter(mMoreAppAdapter);
	}

}
