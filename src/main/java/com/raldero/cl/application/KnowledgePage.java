/*
 * Shows one fixed web page in a WebView behind a loading overlay (MPageInfoView). initUI
 * configures the WebView and calls loadData, which checks the shared network state and then either
 * shows the error view or starts loading. detailsClient reports back through onPageFinished or
 * onReceivedError, and the two share the isErrorPage flag to decide whether the WebView or the
 * failure message stays visible. Both the title-bar back button and the hardware back key step
 * back through the WebView's history before closing the page.
 */
package com.raldero.cl.application;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.render.view.MPageInfoView;
import com.raldero.cl.engine.render.view.MTitleBarView;

/**
 * 知识page 
 */
public class KnowledgePage extends BasePage{

	//pageinfo 的view
	private MPageInfoView mPageInfoView;

	// 重试的接口
	private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {
		@Override
		public void doRetry() {
			loadData();
		}
	};



	private WebView mWebView;

	/**
	 * Set by onReceivedError and cleared by loadData; while it is true, onPageFinished leaves the
	 * failure message in place instead of revealing the WebView.
	 */
	private boolean isErrorPage = false;



	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle(getIntent().getStringExtra("page_title"));
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first moves through pages visited inside the WebView, and closes the page
				// only when no history is left.
				if(mWebView != null && mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					finish();
				}
			}
		});
	}

	@Override
	public void initUI() {
		setContentView(R.layout.knowledge_page);
		initPageInfo();
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setWebViewClient(detailsClient);
		WebSettings ws = mWebView.getSettings();
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		loadData();

	}


	/**
	 * 初始化加载状态
	 * */
	private void initPageInfo() {
		mPageInfoView = (MPageInfoView)findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(doRetry);
	}

	public void loadData(){

		// 首先判断网络状态
		if (IOManager.mNetWorkState == 0) {
			mPageInfoView.showLoadingError();
			return;
		}
		// The flag is reset after the load starts, so a retry that follows a failure can reveal
		// the page again once it finishes.
		mWebView.loadUrl("http://m.autoinfo.example/xiaobaike/");
		mPageInfoView.showLoadingPage(getResources().getString(R.string.loading_page_tip));
		isErrorPage = false;
	}

	/**
	 * 详情页的Webview处理
	 */
	private final WebViewClient detailsClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			mPageInfoView.showLoadingPage(getResources().getString(R.string.loading_page_tip));
			// Returning false lets the WebView load the link itself; the overlay is only shown
			// while that load runs.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (!isErrorPage) {
				mWebView.scrollTo(0, 0);
				mPageInfoView.hideLoadingInfo();
				mWebView.setVisibility(View.VISIBLE);
				dismissProgress();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {

			mPageInfoView.showLoadingResult(getResources().getString(R.string.loading_page_result));

			mWebView.setVisibility(View.GONE);
			isErrorPage = true;

			dismissProgress();

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		//点击 返回按钮 webview采用 返回上一页的效果
		if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
			mWebView.goBack();
			consume = true;
		}else{
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

}
