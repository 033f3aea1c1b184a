/*
 * Shows the about screen: a title bar whose back button closes the page, the app version read from
 * ClApplication, and a manual update check that starts only when IOManager reports a network state
 * other than 0.
 */
package com.raldero.cl.application;

import android.view.View;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.view.MTitleBarView;

public class AboutPage extends BasePage {

	private TextView mVersionName;

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle("关于");
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initUI() {
		setContentView(R.layout.about_page);
		mVersionName = (TextView) findViewById(R.id.about_version_name);
		// A leading "v" is added, so a version name of 2.1 is shown as v2.1.
		mVersionName.setText("v" + ClApplication.mVersionName);
	}

	/**
	 * 检查更新
	 * 
	 * @param v
	 */
	public void toUpdate(View v) {
		// A state of 0 is handled as no network, so only the error tip is shown and no update
		// check starts.
		if (IOManager.mNetWorkState == 0) {
			MToastDialog.showMsg(this, getResources().getString(R.string.network_error_tip));
		} else {
			MToastDialog.showMsg(this, "检查最新版本...");
			initManualUpdate();
		}
	}
}
