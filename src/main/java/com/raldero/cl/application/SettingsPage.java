/*
 * Shows the settings screen with the current city and the image cache size, and clears that cache
 * on request. A single run method does both background jobs. It clears the cache when
 * progressDialog is set and otherwise measures the cache size. It posts the result to mUIHandler,
 * which tells a String size from a Boolean clear result. Resuming and new intents refresh the
 * size. The clear button shows a blocking progress dialog that the handler dismisses.
 */
package com.raldero.cl.application;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.cache.WebImageCache;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.engine.render.dialog.MCustomDialog;
import com.raldero.cl.engine.render.dialog.MDialogParameters;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.view.MTitleBarView;
import com.raldero.cl.util.StringUtils;

public class SettingsPage extends BasePage implements Runnable {
	private TextView clearCacheText;
	private TextView cityText;

	/**
	 * Set only while a clear is running; run reads it to choose between clearing and measuring.
	 */
	private MCustomDialog progressDialog;

	/**
	 * 主线程消息反馈消息Handler
	 */
	private final Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				// A String is the formatted cache size. Any other object is the Boolean result of
				// a clear.
				if (msg.obj instanceof String) {
					clearCacheText.setText(msg.obj.toString());
				} else {
					boolean clearResult = (Boolean) msg.obj;
					MToastDialog.showMsg(SettingsPage.this, clearResult ? getString(R.string.clear_cache_success) : getString(R.string.clear_cache_failed));
					if (clearResult) {
						clearCacheText.setText("0.0 B");
					}

					if (progressDialog != null) {
						progressDialog.dismiss();
						// Setting it to null here makes later run calls, such as the one on the
						// next onResume, measure the size again instead of clearing.
						progressDialog = null;
					}
				}
			}
		}
	};

	@Override
	public void initTitleBar() {
		MTitleBarView mTitleBar = (MTitleBarView) findViewById(R.id.mTitleBarView);
		mTitleBar.init(getIntent().getStringExtra("page_title_color"));
		mTitleBar.initCenterTitle("设置");
		mTitleBar.initLeftButton("", R.drawable.btn_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initUI() {
		setContentView(R.layout.settings_page);
		clearCacheText = (TextView) findViewById(R.id.clear_cache_text);
		cityText = (TextView) findViewById(R.id.city_text);
	}

	@Override
	protected void onStart() {
		super.onStart();

		String curCityName = LocationManager.getInstance(this).getCityName();
		// With no known city the text set by the layout is left as it is.
		if (StringUtils.isNull(curCityName)) {
			return;
		}
		cityText.setText(curCityName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Measures the cache off the main thread each time the page returns to the foreground.
		new Thread(this).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		new Thread(this).start();
	}

	/**
	 * 清除缓存
	 * 
	 * @param v
	 */
	public void clear_cache(View v) {
		// The dialog is reused, and it is created only when no clear is in progress.
		if (progressDialog == null) {
			progressDialog = new MCustomDialog(this, new MClearCacheParameters(this));
		}
		progressDialog.show();
		new Thread(this).start();
	}

	@Override
	public void run() {
		Message mMsg = new Message();
		// This check must see progressDialog set before the thread starts, which clear_cache
		// ensures by showing the dialog first.
		if (progressDialog != null)
			mMsg.obj = WebImageCache.clearCache(this);
		else
			mMsg.obj = StringUtils.getCacheSize(WebImageCache.getConfigCacheSize());
		mUIHandler.sendMessage(mMsg);
	}

	/**
	 * 切换城市
	 * 
	 * @param v
	 */
	public void toChangeCity(View v) {
		startActivity(new Intent(this, CityPage.class));
	}

	/**
	 * 关于页面
	 * 
	 * @param v
	 */
	public void toAbout(View v) {
		startActivity(new Intent(this, AboutPage.class));
	}

	/**
	 * 跳转意见反馈页面
	 * 
	 * @param v
	 */
	public void jmupToMarket(View v) {
		startActivity(new Intent(this, FeedBackPage.class));
	}

	/**
	 * Dialog with a progress indicator and no button that cannot be cancelled, so only the handler
	 * can close it when the clear finishes.
	 */
	private class MClearCacheParameters extends MDialogParameters {
		private static final String CLEART_TIP = "正在清理缓存,请稍候...";

		public MClearCacheParameters(Context c) {
			super(CLEART_TIP);
			showPositiveButton = false;
			isCancelable = false;
			isShowProgress = true;
		}
	}
}
