/*
 * Application that sets up process-wide state in onCreate: screen size, version name, a "config"
 * cache directory for IOManager, the network state, the map and share objects, the persisted set
 * of viewed preferential ids and the data managers. A single receiver handles connectivity changes
 * itself and forwards the other registered actions to whichever page last called
 * updateCurBasePage. It also shows one-time help dialogs, limits automatic update checks to one
 * per day, and runs a verification-code countdown that broadcasts the seconds left. exitApp tells
 * the managers to exit and then kills the process.
 */
package com.raldero.cl.application.base;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.BMapManager;
import com.raldero.cl.application.manager.ContrastManager;
import com.raldero.cl.application.manager.HistoryManager;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.application.manager.MaintenanceManager;
import com.raldero.cl.application.manager.OilManager;
import com.raldero.cl.application.manager.PluginManager;
import com.raldero.cl.engine.io.IOManager;
import com.raldero.cl.util.C;
import com.raldero.cl.util.DateUtils;
import com.raldero.cl.util.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ClApplication extends Application {

	/**
	 * Set in onCreate; the static helpers that use it (getSize, isShowUpdateDialog,
	 * addViewPreferential) must not run before then.
	 */
	public static ClApplication instance;
	public static int mScreenWidth;
	public static int mScreenHeight;
	public static String mVersionName;

	public BMapManager mBMapManager;

	private UMSocialService mController;
	/**
	 * A weak reference, so holding the current page here does not keep it from being
	 * garbage-collected once it is gone.
	 */
	private WeakReference<BasePage> mCurBasePage;
	private Dialog mHelpDialog;
	private static Set<String> mViewPreferentials;

	// 验证码倒计时
	private int mTimeLeft;
	private final Handler mTimerHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		// If the lookup throws, mVersionName stays null and getVersionID returns null.
		try {
			mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		File cacheDir = new File(getCacheDir(), "config");
		cacheDir.mkdirs();
		IOManager.mCacheDataDir = cacheDir.getPath();
		updateNetWorkState();

		mBMapManager = new BMapManager(this);
		mController = new UMSocialService();
		// Split of the stored comma list; the trailing comma that addViewPreferential writes adds
		// no element, because split drops trailing empty strings.
		mViewPreferentials = new HashSet<String>(Arrays.asList(PreferencesUtils.getStringPreference(this,
				"user_config", C.VIEW_PREFERENTIAL_LIST, "").split(C.COMMA)));

		PluginManager.init(this);
		OilManager.init(this);
		HistoryManager.init(this);
		ContrastManager.init(this);
		LocationManager.init(this);
		MaintenanceManager.init(this);

		// C.VALIDCODE_TIMER is among the actions, so the countdown ticks that mTimer broadcasts
		// reach the current page through mReceiver.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(C.MAINTENANCE_STATE);
		filter.addAction(C.LOCATE_RESULT);
		filter.addAction(C.GET_CITY_LIST);
		filter.addAction(C.VALIDCODE_TIMER);
		registerReceiver(mReceiver, filter);
	}

	private void updateNetWorkState() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Connected gives the network type plus one, and no network gives 0. For example
		// TYPE_MOBILE (0) gives 1 and TYPE_WIFI (1) gives 2.
		IOManager.mNetWorkState = (info != null && info.isConnected()) ? info.getType() + 1 : 0;
	}

	/**
	 * 应用内广播转给当前页面
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Connectivity changes are never forwarded. Other actions are dropped when no page is
			// registered or the page has been collected.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				updateNetWorkState();
			} else if (mCurBasePage != null && mCurBasePage.get() != null) {
				mCurBasePage.get().onReceive(context, intent);
			}
		}
	};

	/**
	 * Only one page receives broadcasts at a time; each call replaces the previous one.
	 */
	public void updateCurBasePage(BasePage page) {
		mCurBasePage = new WeakReference<BasePage>(page);
	}

	public static float getSize(int size) {
		// Scales by the font scaled density: 14 at a scaled density of 2.0 gives 28.
		return size * instance.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * 每项引导只显示一次，点击关闭
	 */
	public void showHelpDialog(Activity activity, String helpKey, int drawableId) {
		// Nothing is shown while another help dialog is open, or when this helpKey was already
		// recorded.
		if ((mHelpDialog != null && mHelpDialog.isShowing())
				|| PreferencesUtils.getBooleanPreference(this, "user_config", helpKey, false)) {
			return;
		}
		// The key is stored before showing, so each guide appears at most once even if the app
		// dies while it is open.
		PreferencesUtils.setBooleanPreferences(this, "user_config", helpKey, true);
		mHelpDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		ImageView image = new ImageView(activity);
		image.setImageResource(drawableId);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHelpDialog.dismiss();
			}
		});
		mHelpDialog.setContentView(image);
		mHelpDialog.show();
	}

	/**
	 * 每天最多自动检查一次更新
	 */
	public static boolean isShowUpdateDialog() {
		// Returns true only on the first call for each date string and records that date, so later
		// calls on the same day return false.
		String today = DateUtils.getCurDate(false);
		if (today.equals(PreferencesUtils.getStringPreference(instance, "user_config", C.UPDATE_TIME, ""))) {
			return false;
		}
		PreferencesUtils.setStringPreferences(instance, "user_config", C.UPDATE_TIME, today);
		return true;
	}

	public void exitApp() {
		// The managers exit first (History and Contrast save their queues to preferences);
		// killProcess must come last, because nothing after it runs.
		PluginManager.exit();
		OilManager.exit();
		HistoryManager.exit();
		ContrastManager.exit();
		MaintenanceManager.exit();
		IOManager.exit();
		MobclickAgent.onKillProcess(this);
		Process.killProcess(Process.myPid());
	}

	public void toShare(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}

	public UMSocialService getUMSocialService() {
		return mController;
	}

	/**
	 * 获取验证码后开始60秒倒计时，每秒广播剩余秒数
	 */
	public void updateLastGetTime(long time) {
		// Seconds left = C.MAX_DELAY_TIME minus the whole seconds since time. With a limit of 60
		// and a request 5000 ms ago this gives 55. Pending ticks are removed first, so repeated
		// calls never run two countdowns.
		mTimeLeft = C.MAX_DELAY_TIME - (int) ((System.currentTimeMillis() - time) / 1000);
		mTimerHandler.removeCallbacks(mTimer);
		mTimerHandler.postDelayed(mTimer, 1000);
	}

	private final Runnable mTimer = new Runnable() {
		@Override
		public void run() {
			// Decrements before broadcasting, so the first tick after one second sends 54 in that
			// example. The value is clamped at 0, and the tick stops rescheduling itself once it
			// sends 0.
			mTimeLeft = Math.max(mTimeLeft - 1, 0);
			sendBroadcast(new Intent(C.VALIDCODE_TIMER).putExtra(C.VALIDCODE_TIMER, mTimeLeft));
			if (mTimeLeft > 0) {
				mTimerHandler.postDelayed(this, 1000);
			}
		}
	};

	public static void addViewPreferential(String newsid) {
		// The whole set is rewritten as a comma-joined string with a trailing comma, in HashSet
		// order; adding an existing id changes nothing in the set.
		mViewPreferentials.add(newsid);
		StringBuilder sb = new StringBuilder();
		for (String id : mViewPreferentials) {
			sb.append(id).append(C.COMMA);
		}
		PreferencesUtils.setStringPreferences(instance, "user_config", C.VIEW_PREFERENTIAL_LIST, sb.toString());
	}

	public static boolean isViewPreferential(String newsid) {
		return mViewPreferentials.contains(newsid);
	}

	public String getProductName() {
		return C.MAPPNAME;
	}

	public String getProductOS() {
		return "Android" + Build.VERSION.RELEASE;
	}

	public String getPhoneType() {
		return Build.MODEL;
	}

	public String getPhoneID() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getVersionID() {
		return mVersionName;
	}
}
