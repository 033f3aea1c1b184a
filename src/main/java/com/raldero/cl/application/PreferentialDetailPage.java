/*
 * Shows a promotion's detail page in a WebView. The URL and dealer id come from the launching
 * Intent. While the page loads a progress dialog is shown and the WebView is hidden until loading
 * finishes. A load error keeps the WebView hidden. The title bar's right button opens the dealer's
 * own page with the same dealer id and title colour.
 */
package com.raldero.cl.application;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.util.StringUtils;

public class PreferentialDetailPage extends BasePage implements DialogInterface.OnCancelListener {
	/**
	 * Stays hidden until onPageFinished makes it visible, so a half-loaded or failed page is never
	 * shown.
	 */
	private WebView mWebView;

	/**
	 * Set on a load error so that the onPageFinished call WebView still makes after an error does
	 * not show the page again.
	 */
	private boolean isErrorPage = false;
	private String toUrl;
	private String dealerId;

	private final WebViewClient detailsClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means links tapped inside the page are not loaded, so the WebView
			// stays on the detail URL.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (!isErrorPage) {
				mWebView.setVisibility(View.VISIBLE);
				dismissProgress();
				// Scrolls back to the top in case a reloaded page would keep the old scroll
				// position.
				mWebView.scrollTo(0, 0);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			dismissProgress();
			mWebView.setVisibility(View.GONE);
			isErrorPage = true;
		}
	};

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle("详情");
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBar.initRightButton("进入4S店", -1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toIntent = new Intent(PreferentialDetailPage.this, DealerDetailPage.class);
				// dealerId is filled in initData, so it is null if the Intent had no "DealerId"
				// extra.
				toIntent.putExtra("DealerId", dealerId);
				toIntent.putExtra("page_title_color", getIntent().getStringExtra("page_title_color"));
				startActivity(toIntent);
			}
		});
	}

	@Override
	public void initUI() {
		setContentView(R.layout.preferential_detail_page);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setWebViewClient(detailsClient);
		WebSettings ws = mWebView.getSettings();
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setJavaScriptEnabled(true);// 允许JS
		ws.setSupportZoom(false);

		// initData needs mWebView, so it must run after the view lookup and settings above.
		initData();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		dealerId = getIntent().getStringExtra("DealerId");
		toUrl = getIntent().getStringExtra("preferential_url");
		// A missing or empty URL closes the page at once and no progress dialog is shown.
		if (StringUtils.isNull(toUrl)) {
			MToastDialog.showMsg(this, "地址异常,无法加载");
			finish();
			return;
		}

		mWebView.loadUrl(toUrl);
		// loadUrl returns before loading ends, so clearing the flag here still comes before any
		// callback for this load.
		isErrorPage = false;
		showProgress(this, "", "正在拉取详细数据...", this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog only hides it; the WebView keeps loading and is shown on
		// onPageFinished.
		dismissProgress();
	}
}
