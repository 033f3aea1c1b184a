/*
 * Reuses ContactDrivePage's screen for a rescue listing, with a back-button title bar and a data
 * source of its own.
 */
package com.raldero.cl.application;

import android.view.View;

import com.raldero.cl.R;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.render.view.MTitleBarView;

public class EmergencyPage extends ContactDrivePage {

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
        mTitleBar.initCenterTitle(getIntent().getStringExtra("page_title"));
        mTitleBar.initLeftButton("", R.drawable.btn_back,new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
        });
	}

	@Override
	public void initUI() {
		// Set before super.initUI so the parent's setup sees this title.
		pageTitle = "救援";
		super.initUI();
	}

	@Override
	protected void loadData() {
		// Replaces the parent's loading with a single task to a fixed rescue address, owned by
		// this page.
		Task t = new Task(this,"http://3g.autoportal.example/api/QCBL/JiuYuan.ashx");
		t.setOwner(this);
		IOManager.getInstance().addTask(t);
	}
}
