/*
 * Shows the usage agreement as a bundled HTML asset in a WebView, under a title bar whose back
 * button closes the page.
 */
package com.raldero.cl.application;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.engine.render.view.MTitleBarView;

public class AgreementPage extends BasePage {

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle("示例网使用协议");
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initUI() {
		setContentView(R.layout.agreement_page);
		WebView mWebView = (WebView) findViewById(R.id.agreement_content);
		// A transparent background lets the page layout show behind the HTML.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// These settings fit the text to the screen width in one column with no zoom, and skip the
		// cache so the asset is read again on each load.
		WebSettings ws = mWebView.getSettings();
		ws.setUseWideViewPort(false);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setSupportZoom(false);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.loadUrl("file:///android_asset/html/shiyongxieyi.html");
	}

}
