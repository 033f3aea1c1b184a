/*
 * Acts as the launch splash: onCreate turns L logging off, starts the city-list and maintenance
 * data loads, and calls MobclickAgent.onError. If the launch intent carries a redirect path, that
 * same intent is sent straight on to MainPage and the splash finishes. Otherwise it shows a
 * full-screen image, and a background thread waits 2500 ms before starting MainPage and finishing.
 */
package com.raldero.cl.entry;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.raldero.cl.R;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.application.manager.MaintenanceManager;
import com.raldero.cl.util.C;
import com.raldero.cl.util.L;
import com.raldero.cl.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class OOBE extends BasePage implements Runnable {

    /**
     * Splash delay in milliseconds, used by run.
     */
    private static final int OOBE_WAIT_TIMEOUT = 2500;

    private Intent toIntent = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.turnOff();
        LocationManager.getInstance(getApplicationContext()).updateCityList(null);
        MaintenanceManager.getInstance(getApplicationContext()).loadData(null);
        MobclickAgent.onError(this);
        toIntent = getIntent();
        // A non-empty redirect path skips the splash. toIntent keeps the original intent so
        // MainPage.handleRedirect can read the extras.
        if (toIntent != null && !StringUtils.isNull(toIntent.getStringExtra(C.REDIRECT_PATH))) {
            toMain();
            finish();
        } else {
            // Clearing it here makes toMain build a fresh intent without extras.
            toIntent = null;
            initContentView();
            new Thread(this).start();
        }
    }

    private void initContentView() {
        FrameLayout mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        mFrameLayout.setBackgroundResource(R.drawable.oobe_info);
        setContentView(mFrameLayout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for a first Back press (repeat count 0), swallowing it so the splash can't
        // be closed; every other key returns false without reaching the superclass.
        return (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
    }

    @Override
    public void run() {
        // Runs on the worker thread; an interrupted sleep is ignored and the splash simply ends
        // early.
        try {
           Thread.sleep(OOBE_WAIT_TIMEOUT);
        } catch (Exception e) {
        }
        toMain();
        finish();
    }

    @Override
    public void initTitleBar() {
    }

    @Override
    public void initUI() {
    }
    
    private void toMain() {
        // Retargets the launch intent at MainPage, so its redirect extras go along with it.
        if (toIntent != null) {
            toIntent.setClass(this, MainPage.class);
        } else {
            toIntent = new Intent(this, MainPage.class);
        }
        startActivity(toIntent);
    }
}
