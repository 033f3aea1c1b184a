/*
 * Base activity that page subclasses build on. onCreate hides the soft keyboard, records the class
 * name in tag, then calls the subclass's initUI and initTitleBar in that order. onStart registers
 * the page as the application's current page, and onResume/onPause report to the analytics agent.
 * It also offers one shared progress dialog and a confirm-then-dial phone helper. For updates,
 * initUpdate or initManualUpdate configures the update agent and picks a listener that routes the
 * result through showUpdateInfo. handleClientInfo adds device, version and city fields to request
 * params and queues a logging task.
 */
package com.raldero.cl.application.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.raldero.cl.R;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.engine.base.IEventHandler;
import com.raldero.cl.engine.base.Task;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.engine.io.RequestParams;
import com.raldero.cl.engine.render.dialog.MCustomDialog;
import com.raldero.cl.engine.render.dialog.MDialogParameters;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public abstract class BasePage extends FragmentActivity implements
		IEventHandler, IBroadcastReceiver {

	/**
	 * Only one progress dialog is held at a time; showProgress dismisses the previous one before
	 * replacing it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Fully qualified class name, set in onCreate before initUI runs, so subclasses can already
	 * use it there.
	 */
	public String tag;

	public abstract void initUI();

	public abstract void initTitleBar();

	public interface ICallPhone {
		public void callPhone();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing null sets the window's soft input mode to always hidden rather than hiding the
		// keyboard from a particular view.
		hideInputMethod(null);
		tag = this.getClass().getName();
		// initUI runs before initTitleBar, so title bar setup can rely on views created by initUI.
		initUI();
		initTitleBar();
	}

	public String getTitleBarInfo() {
		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Done in onStart so the application's current page follows whichever page becomes
		// visible, including when the user returns to an existing page.
		ClApplication.instance.updateCurBasePage(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * With a view, the keyboard is hidden now through that view's window token; with null, the
	 * window mode is set so the keyboard stays hidden.
	 */
	protected void hideInputMethod(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	@Override
	public void handleTask(Task task, int operation) {
	}

	protected void showProgress() {
		showProgress("Please wait", "progressing");
	}

	protected void showProgress(String title, String message) {
		showProgress(null, title, message, null);
	}

	protected void showProgress(Context mContext, String message) {
		showProgress(mContext, "", message, null);
	}

	/**
	 * A null context falls back to this activity. A null cancel listener makes the dialog
	 * non-cancelable by the back key; otherwise back cancels it and calls the listener. Touching
	 * outside never cancels.
	 */
	protected void showProgress(Context mContext, String title,
			String message, DialogInterface.OnCancelListener mCancelListenner) {
		dismissProgress();
		progressDialog = ProgressDialog.show((mContext == null) ? this
				: mContext, title, message);
		progressDialog.setCanceledOnTouchOutside(false);
		if (mCancelListenner == null) {
			progressDialog.setCancelable(false);
		} else {
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(mCancelListenner);
		}
	}

	protected void dismissProgress() {
		if (progressDialog != null) {
			// Failures from dismiss are swallowed and the reference is cleared regardless, so the
			// next show always starts from no dialog.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
	}

	/**
	 * Parameters for the dial confirmation dialog: it shows both buttons and cannot be cancelled,
	 * so only a button closes it.
	 */
	private class MCallPhoneParameters extends MDialogParameters {
		private final static String CALL_PHONE = "电话费由运营商收取，\n是否立即拨打？";
		private String phone;
		private ICallPhone mIcallPhone;

		public MCallPhoneParameters(Context c, String phone,
				ICallPhone mIcallPhone) {
			super(CALL_PHONE);
			this.phone = phone;
			this.mIcallPhone = mIcallPhone;
			this.showNegativeButton = true;
			this.positiveButtonName = "拨打";
			this.negativeButtonName = "取消";
			isCancelable = false;
		}

		@Override
		public boolean onPositiveButton() {
			// Each occurrence of the replaced character becomes ",,", two pauses for the dialer,
			// so "1234转56" becomes "tel:1234,,56". ACTION_DIAL opens the dialer prefilled rather
			// than placing the call.
			Intent intent = new Intent(
					Intent.ACTION_DIAL,
					Uri.parse("tel:" + phone.replace("转", ",,")));
			try {
				BasePage.this.startActivity(intent);
			} catch (Exception e) {
				MToastDialog.showMsg(BasePage.this, "电话号码拨打失败");
			}
			// The callback runs whether or not starting the dialer succeeded.
			if (mIcallPhone != null)
				mIcallPhone.callPhone();
			return false;
		}
	}

	/**
	 * Only the part before the first "/" is dialed, so "010-1234/010-5678" offers "010-1234". When
	 * StringUtils.isNull rejects the number, a toast is shown instead of the dialog.
	 */
	public void callPhone(String mPhoneNumber, ICallPhone mIcallPhone) {
		if (StringUtils.isNull(mPhoneNumber)) {
			MToastDialog.showMsg(this, "电话号码格式错误");
		} else {
			String temp;
			if (mPhoneNumber.indexOf("/") != -1) {
				temp = mPhoneNumber.substring(0, mPhoneNumber.indexOf("/"));
			} else {
				temp = mPhoneNumber;
			}
			MCustomDialog mCustomDialog = new MCustomDialog(this,
					new MCallPhoneParameters(this, temp, mIcallPhone));
			mCustomDialog.show();
		}
	}

	/**
	 * Manual mode: showUpdateInfo also shows a toast for the latest-version, wifi-only and timeout
	 * results.
	 */
	public void initManualUpdate() {
		initUpdateInfo();
		UmengUpdateAgent.setUpdateListener(mManualUpdateListener);
	}

	/**
	 * Automatic mode: the only visible result is the update dialog, shown when an update is
	 * available.
	 */
	protected void initUpdate() {
		initUpdateInfo();
		UmengUpdateAgent.setUpdateListener(mAutoUpdateListener);
	}

	private UmengDownloadListener mDownloadListener = new UmengDownloadListener() {

		@Override
		public void OnDownloadStart() {
		}

		@Override
		public void OnDownloadUpdate(int arg0) {
		}

		@Override
		public void OnDownloadEnd(int status, String arg1) {
			// Only statuses 1 and 2 produce a toast; any other value is ignored.
			if (status == 1) {
				MToastDialog.showMsg(BasePage.this,
						getString(R.string.download_sucess));
			} else if (status == 2) {
				MToastDialog.showMsg(BasePage.this,
						getString(R.string.download_fail));
			}
		}
	};
	private UmengUpdateListener mAutoUpdateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int statusCode, UpdateResponse updateInfo) {
			showUpdateInfo(false, statusCode, updateInfo);
		}
	};
	private UmengUpdateListener mManualUpdateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int statusCode, UpdateResponse updateInfo) {
			showUpdateInfo(true, statusCode, updateInfo);
		}
	};

	/**
	 * Makes showUpdateInfo act only on the first result after each initUpdateInfo, which resets it
	 * to false.
	 */
	private boolean updateInfoAccpeted = false;

	private void initUpdateInfo() {
		updateInfoAccpeted = false;
		// Starts the check, turns off the agent's own popup so showUpdateInfo decides what is
		// displayed, and allows updates on any network.
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setDownloadListener(mDownloadListener);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
	}

	private void showUpdateInfo(boolean isShowInfos, int statusCode,
			UpdateResponse updateInfo) {
		if (!updateInfoAccpeted) {
			// 0: update available, 1: latest, 2: no wifi, 3: timeout
			if (statusCode == 0) {
				// An available update shows the agent's dialog in both automatic and manual modes.
				UmengUpdateAgent.showUpdateDialog(this, updateInfo);
			} else if (isShowInfos) {
				switch (statusCode) {
				case 1:
					MToastDialog.showMsg(
							BasePage.this,
							getString(R.string.latest_version));
					break;
				case 2:
					MToastDialog
							.showMsg(
									BasePage.this,
									getString(R.string.no_wifi_only_update_wifi));
					break;
				case 3:
					MToastDialog.showMsg(BasePage.this,
							getString(R.string.update_time_out));
					break;
				default:
					break;
				}
			}
			// Set even when nothing was shown, so later callbacks are ignored until the next
			// initUpdateInfo.
			updateInfoAccpeted = true;
		}
	}

	public void handleClientInfo(RequestParams params) {
		// 处理统计日志
		Task t = new Task(null, "http://logging.example/log/mlp");
		ClApplication mClApplication = (ClApplication) getApplication();

		// With null params nothing is sent. Otherwise the caller's params object gets the fields
		// below added and is queued on IOManager.
		if (params != null) {
			params.put("ProdectName", mClApplication.getProductName());
			params.put("ProductOS", mClApplication.getProductOS());
			params.put("PhoneType", mClApplication.getPhoneType());
			params.put("PhoneID", mClApplication.getPhoneID());
			params.put("Version", mClApplication.getVersionID());
			params.put("cityid", LocationManager.getInstance(this).getCityID());
			params.put("cityname", LocationManager.getInstance(this)
					.getCityName());
			t.setParameter(params);
			IOManager.getInstance().addTask(t);
		}
	}
}
