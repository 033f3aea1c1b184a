/*
 * Shows a remote web page in a WebView under a title bar, with an info view that covers the
 * loading, error and retry states. loadData either shows a network error or starts the load and
 * shows the loading tip. The WebViewClient callbacks then either hide the info view when the page
 * finishes or show a result message on error. The isErrorPage flag links onReceivedError to
 * onPageFinished, so a later finish callback does not reveal a failed load. Back presses from the
 * title bar or the key step back through WebView history before closing the page.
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
import com.raldero.cl.util.MyWebChromeClient;

public class IllegalQueriesPage extends BasePage {

    private MPageInfoView mPageInfoView;
    private WebView mWebView;
    /**
     * Retry from the info view reruns loadData, so each retry repeats the network-state check.
     */
    private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {

        @Override
        public void doRetry() {
            loadData();
        }
    };
    /**
     * Set by onReceivedError and cleared by loadData; onPageFinished reads it to decide whether to
     * show the WebView.
     */
    private boolean isErrorPage = false;


    @Override
    public void initTitleBar() {
        MTitleBarView mBarView = (MTitleBarView) findViewById(R.id.mTitleBarView);
        mBarView.init(getIntent().getStringExtra("page_title_color"));
        mBarView.initCenterTitle(getIntent().getStringExtra("page_title"));
        mBarView.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes back in WebView history when there is any, otherwise closes the page.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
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
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(detailsClient);
        WebSettings webSettings = mWebView.getSettings();
        // With LOAD_NO_CACHE, every load, retries included, is fetched from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        // loadData uses both mPageInfoView and mWebView, so it must run after both are set up
        // above.
        loadData();
    }

    private void initPageInfo() {
        mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
        mPageInfoView.setRetryListner(doRetry);
    }

    public void loadData() {
        // When the state is 0, only the error view is shown and no load is started.
        if (IOManager.mNetWorkState == 0) {
            mPageInfoView.showLoadingError();
        } else {
            mWebView.loadUrl("http://m.autoportal.example/wz/default.aspx");
            mPageInfoView.showLoadingPage(getResources().getString(R.string.loading_page_tip));
            // Cleared once a load starts so that its onPageFinished can reveal the page.
            isErrorPage = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            // Returning true consumes the back key, so the activity stays open while history
            // remains.
            isHandle = true;
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }

    private final WebViewClient detailsClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            mPageInfoView.showLoadingPage(getResources().getString(R.string.loading_page_tip));
            // Returning false lets the WebView load the link itself; only the loading tip is shown
            // first.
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
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mPageInfoView.showLoadingResult(getResources().getString(R.string.loading_page_result));
            mWebView.setVisibility(View.GONE);
            // Keeps the onPageFinished call for the failed load from making the hidden WebView
            // visible again.
            isErrorPage = true;
            dismissProgress();
        }
    };
}
