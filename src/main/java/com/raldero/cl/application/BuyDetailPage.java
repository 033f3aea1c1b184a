/*
 * Shows a deal passed as the Parcelable "Buys" extra: image, title, guide price, discount, order
 * count, remaining time, and a WebView of the deal's URL. If the extra is missing, it shows a
 * toast and finishes. The public View handlers open sign-up or the series' models, or place a
 * phone call that reports its details through handleClientInfo.
 */
package com.raldero.cl.application;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.model.Buy;
import com.raldero.cl.engine.io.RequestParams;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.image.SmartImageView;
import com.raldero.cl.engine.render.view.AlwaysMarqueeTextView;
import com.raldero.cl.engine.render.view.MTitleBarView;

public class BuyDetailPage extends BasePage {

	private Buy mBuy;
	private ProgressBar mProgressBar;
	private WebView mWebView;
	private TextView lastTime;
	/**
	 * Set by onReceivedError. It stops a later onPageFinished from showing the WebView over the
	 * error state.
	 */
	private boolean isErrorPage = false;

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = ((MTitleBarView) findViewById(R.id.mTitleBarView));
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle("团购详情");
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void initUI() {
		setContentView(R.layout.buy_detail_page);

		mBuy = getIntent().getParcelableExtra("Buys");
		// finish does not end initUI, so the else branch guards the rest. On this path lastTime
		// stays null, which onStart checks.
		if (mBuy == null) {
			MToastDialog.showMsg(this, "详情数据异常,不可加载");
			finish();
		} else {
			SmartImageView image = (SmartImageView) findViewById(R.id.image);
			image.setImageUrl(mBuy.ImgSrc, R.drawable.img_border,
					R.drawable.img_border);

			TextView textV = (TextView) findViewById(R.id.modelName);
			textV.setText(mBuy.CityName + mBuy.TitleShort);

			// HTML with a grey bold label and a green bold price, rendered through Html.fromHtml.
			String newMessageInfo = "<font color='#909090'><b>指导价格: </b></font><font color='#019B79'><b>"
					+ mBuy.GuidePrice + "</b></font>";
			AlwaysMarqueeTextView guide_price = (AlwaysMarqueeTextView) findViewById(R.id.guide_price);
			guide_price.setText(Html.fromHtml(newMessageInfo));

			// The discount_type view shows only when Discount contains neither "折" nor "现场". For
			// example, "8折" hides it. Discount must not be null here.
			if (mBuy.Discount.indexOf("折") == -1
					&& mBuy.Discount.indexOf("现场") == -1) {
				findViewById(R.id.discount_type).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.discount_type).setVisibility(View.GONE);
			}

			TextView discount = (TextView) findViewById(R.id.discount);
			discount.setText(mBuy.Discount);

			textV = (TextView) findViewById(R.id.orderNum);
			textV.setText(mBuy.OrderNum + "人");

			lastTime = (TextView) findViewById(R.id.last_time);
			lastTime.setText(mBuy.getOverTime());

			initWebView();

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (lastTime != null) {
			// Recomputed on every start, so the remaining time is refreshed when the user comes
			// back to the page.
			lastTime.setText(mBuy.getOverTime());
		}
	}

	public void toSignUp(View v) {
		Intent toIntent = new Intent(this, SignUpPage.class);
		toIntent.putExtra("Buys", mBuy);
		toIntent.putExtra("page_title_color",
				getIntent().getStringExtra("page_title_color"));
		startActivity(toIntent);
	}

	public void toLookModel(View v) {
		Intent toIntent = new Intent(this, ModelsPage.class);
		toIntent.putExtra("Series_Id", mBuy.SeriesId);
		toIntent.putExtra("page_title_color",
				getIntent().getStringExtra("page_title_color"));
		startActivity(toIntent);
	}

	public void toPhoneAdvisory(View v) {
		// BasePage's callPhone receives the service number and this callback. The callback builds
		// a request naming the dealer phone and source "1", and sends it through handleClientInfo.
		callPhone(mBuy.ServicePhone, new ICallPhone() {
			@Override
			public void callPhone() {
				RequestParams params = new RequestParams();
				params.put("pro", "tuangouphone");
				params.put("api", "tuangouphone");
				params.put("dealerphone", mBuy.ServicePhone);
				params.put("source", "1");

				handleClientInfo(params);
			}
		});
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.webView);
		mProgressBar = (ProgressBar) findViewById(R.id.webview_progress);

		mWebView.setWebViewClient(detailsClient);
		WebSettings ws = mWebView.getSettings();
		// With no cache, every load fetches the page afresh. JavaScript is enabled for the page
		// content.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setJavaScriptEnabled(true);
		mWebView.loadUrl(mBuy.Url);
		// Loading is asynchronous, so resetting the flag after loadUrl still comes before any
		// error callback for this load.
		isErrorPage = false;
	}

	private final WebViewClient detailsClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (!isErrorPage) {
				mWebView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mWebView.scrollTo(0, 0);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On an error, both the progress bar and the WebView are hidden, so neither shows.
			mProgressBar.setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
			isErrorPage = true;
		}

	};

}
