/*
 * Shows a recommended app passed in the "recommend" extra with its icon, name, developer label and
 * introduction. On the user's choice it either opens the app's link in a viewing app or just
 * closes.
 */
package com.raldero.cl.application;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.model.HotApp;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.image.SmartImageView;
import com.raldero.cl.engine.render.view.MTitleBarView;

public class DownloadAppPage extends BasePage {

	private HotApp mItemInfo = null;

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle("是否下载?");
	}

	@Override
	public void initUI() {
		setContentView(R.layout.download_app_page);
		mItemInfo = getIntent().getParcelableExtra("recommend");
		// A missing extra shows a toast and returns right after finish, so initRecommend never
		// reads a null item.
		if (mItemInfo == null) {
			MToastDialog.showMsg(this, "应用已下架...");
			finish();
			return;
		}
		initRecommend();
	}

	private void initRecommend() {
		SmartImageView mIcon = (SmartImageView) findViewById(R.id.download_icon);
		mIcon.setImageUrl(mItemInfo.iconSrc);
		TextView mTitle = (TextView) findViewById(R.id.download_name);
		mTitle.setText("名称: " + mItemInfo.name);
		TextView mCompany = (TextView) findViewById(R.id.download_company);
		mCompany.setText("开发: "
				+ (mItemInfo.link.indexOf("raldero") == -1 ? "其它" : "示例网"));
		TextView mIntroduction = (TextView) findViewById(R.id.download_info);
		mIntroduction.setText("      " + mItemInfo.introduction);
	}

	/**
	 * Dispatches by view id: the download button opens the link and closes this page, cancel only
	 * closes it, and other ids are ignored.
	 */
	public void handleButton(View v) {
		int vId = v.getId();
		if (vId == R.id.download_down) {
			jumpToBrowser(mItemInfo.link);
			finish();
		} else if (vId == R.id.download_cancel) {
			finish();
		}
	}

	/**
	 * 跳转到浏览器处理
	 */
	private void jumpToBrowser(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}
}
