/*
 * Shows the home screen: a ViewPager of plugin pages with a page indicator and an arrow button,
 * under a sliding drawer whose handle and content views are refreshed as it opens and closes.
 * initUI builds the views and gets the drawer's handle and content through handerStateChange.
 * onStart, onReceive and the drawer callbacks use those fields afterwards, so initUI must have run
 * first. Page changes go through adapterNotifyDataSetChanged, which clamps mCurrentPage to
 * PluginManager's page count and recomputes the indicator text and nextPage, the page changePage
 * jumps to. Intents carrying a redirect path, at creation or through onNewIntent, are forwarded to
 * the named activity, and Back either closes the drawer or needs a second press within 800 ms to
 * exit.
 */
package com.raldero.cl.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.HotAppPage;
import com.raldero.cl.application.SettingsPage;
import com.raldero.cl.application.base.BasePage;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.fragment.PluginFragmentAdapter;
import com.raldero.cl.application.manager.LocationManager;
import com.raldero.cl.application.manager.MaintenanceManager;
import com.raldero.cl.application.manager.NavigationIndexView;
import com.raldero.cl.application.manager.PanContentView;
import com.raldero.cl.application.manager.PluginManager;
import com.raldero.cl.engine.render.dialog.MToastDialog;
import com.raldero.cl.engine.render.view.MultiDirectionSlidingDrawer;
import com.raldero.cl.util.C;
import com.raldero.cl.util.StringUtils;

public class MainPage extends BasePage implements MultiDirectionSlidingDrawer.OnDrawerOpenListener,
        MultiDirectionSlidingDrawer.OnDrawerCloseListener {

    private PluginFragmentAdapter mAdapter;
    private ViewPager mPager;
    private ImageView homeArrow;
    private MultiDirectionSlidingDrawer mDrawer;
    private NavigationIndexView mSlidingHandler;
    private PanContentView mSlidingContent;
    private MaintenanceManager mMaintenanceManager;
    private TextView mIndicatorView;
    /**
     * Page index that changePage scrolls to, or C.INVALID when there are fewer than two pages,
     * which makes the arrow do nothing.
     */
    private int nextPage = 1;
    private LocationManager mLocationManager;
    /**
     * Zero-based index of the shown page; onPageSelected sets it and adapterNotifyDataSetChanged
     * clamps it to the current page count.
     */
    private int mCurrentPage;
    
    /**
     * Time in milliseconds of the last Back press that showed the exit toast; starting at 0 makes
     * the first press always prompt, because the current time minus 0 is far above 800.
     */
    private long firstTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ClApplication.isShowUpdateDialog()) {//需要弹出更新框
            initUpdate();
        }
        // Handles the launch intent here; onNewIntent covers intents that arrive later while this
        // activity is reused.
        handleRedirect(getIntent());
        ((ClApplication) getApplication()).showHelpDialog(this, C.HELP_PULL_DOWN, R.drawable.help_pull_down);
    }

    @Override
    public void initTitleBar() {
    }

    @Override
    public void initUI() {
        setContentView(R.layout.mainpage);

        mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
        mDrawer.setOnDrawerCloseListener(this);
        mDrawer.setOnDrawerOpenListener(this);

        mAdapter = new PluginFragmentAdapter(getSupportFragmentManager());
        // Indicator;
        mIndicatorView = (TextView) findViewById(R.id.nav_index);

        mPager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to two pages on each side of the current one alive, so nearby plugin fragments
        // are not rebuilt on every swipe.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(mHomePageChangeListener);
        homeArrow = (ImageView) findViewById(R.id.home_arrow);

        // The null checks keep the existing singletons if initUI runs again on the same instance.
        if (mMaintenanceManager == null) {
            mMaintenanceManager = MaintenanceManager.getInstance(this);
        }
        if (mLocationManager == null) {
            mLocationManager = LocationManager.getInstance(this);
        }

        // Must come after mDrawer is assigned: it resolves mSlidingHandler and mSlidingContent
        // from the drawer and shows the closed state.
        handerStateChange(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleRedirect(intent);
    }

    /**
     * Reads the redirect path, title and title colour extras. When the path is non-empty it starts
     * the activity named by that path, copying all three extras onto the new intent; a null intent
     * or an empty path does nothing.
     */
    private void handleRedirect(Intent mIntent) {
        if (mIntent != null) {
            String redirectPath = mIntent.getStringExtra(C.REDIRECT_PATH);
            String pageTitle = mIntent.getStringExtra(C.PAGE_TITLE);
            String pageTitleColor = mIntent.getStringExtra(C.PAGE_TITLE_COLOR);
            if (!StringUtils.isNull(redirectPath)) {
                Intent redirectIntent = new Intent();
                try {
                    redirectIntent.setClass(this, Class.forName(redirectPath));
                } catch (Exception e) {
                }
                redirectIntent.putExtra(C.PAGE_TITLE, pageTitle);
                redirectIntent.putExtra(C.PAGE_TITLE_COLOR, pageTitleColor);
                // Passes the path on as well, so the started activity also receives it.
                redirectIntent.putExtra(C.REDIRECT_PATH, redirectPath);
                startActivity(redirectIntent);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Brings the handle in line with the drawer's actual state each time the page becomes
        // visible, then refreshes the content and the pager.
        if (mDrawer.isOpened()) {
            mSlidingHandler.handleOpened();
        } else {
            mSlidingHandler.handleClosed();
        }
        mSlidingContent.updateUI();
        adapterNotifyDataSetChanged();
    }

    /**
     * Refreshes the pager and recomputes the arrow, nextPage and indicator. With 3 pages and
     * mCurrentPage 2 (the last page) it shows the left arrow, sets nextPage to 1 and shows "3/3";
     * with mCurrentPage 0 it shows the right arrow, nextPage 1 and "1/3". If the count drops to 2
     * while mCurrentPage is 3, it clamps mCurrentPage to 1. With 0 pages, mCurrentPage becomes -1
     * and the text is "0/0".
     */
    public void adapterNotifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // mIndicatorView and homeArrow are both set in initUI, so this check also keeps homeArrow
        // from being used before the views exist.
        if (mIndicatorView != null) {
            int pageCount = PluginManager.getPageCount();
            if (mCurrentPage + 1 > pageCount) {
                mCurrentPage = pageCount - 1;
            }
            if (pageCount <= 1) {
                homeArrow.setVisibility(View.INVISIBLE);
                nextPage = C.INVALID;
            } else {
                if (mCurrentPage == pageCount - 1) {
                    homeArrow.setVisibility(View.VISIBLE);
                    homeArrow.setImageResource(R.drawable.home_arrow_left);
                    nextPage = mCurrentPage - 1;
                } else {
                    homeArrow.setVisibility(View.VISIBLE);
                    homeArrow.setImageResource(R.drawable.home_arrow_right);
                    nextPage = mCurrentPage + 1;
                }
            }
            // The "add" help is offered only when the plugin queue is non-empty and the user is on
            // the only page or the last page.
            if (!StringUtils.isEmpty(PluginManager.getNotNormalPluginQueue())
                    && (pageCount <= 1 || mCurrentPage == pageCount - 1)) {
                ((ClApplication) getApplication()).showHelpDialog(this, C.HELP_ADD, R.drawable.help_add);
            }
            mIndicatorView.setText((mCurrentPage + 1) + "/" + pageCount);
        }
    }

    /**
     * Only onPageSelected acts; the scroll callbacks are left empty.
     */
    private final ViewPager.OnPageChangeListener mHomePageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (mIndicatorView != null) {
                // The position is stored only once the views exist, because the refresh below uses
                // them.
                mCurrentPage = position;
                adapterNotifyDataSetChanged();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    @Override
    public void onDrawerClosed() {
        // Shows the closed handle state and then offers the main help.
        handerStateChange(false);
        ((ClApplication) getApplication()).showHelpDialog(this, C.HELP_MAIN, R.drawable.help_main);
    }

    @Override
    public void onDrawerOpened() {
        // Shows the open handle state, then refreshes the content again before offering the
        // change-city help.
        handerStateChange(true);
        mSlidingContent.updateUI();
        ((ClApplication) getApplication()).showHelpDialog(this, C.HELP_CHANGE_CITY, R.drawable.help_change_city);
    }

    /**
     * On its first call it gets the handle and content from the drawer, casting them to
     * NavigationIndexView and PanContentView. On every call it refreshes the content and then
     * switches the handle to the open or closed look.
     */
    private void handerStateChange(boolean isOpened) {
        if (mSlidingHandler == null) {
            mSlidingHandler = (NavigationIndexView) mDrawer.getHandle();
        }
        if (mSlidingContent == null) {
            mSlidingContent = (PanContentView) mDrawer.getContent();
        }
        mSlidingContent.updateUI();
        if (isOpened) {
            mSlidingHandler.handleOpened();
        } else {
            mSlidingHandler.handleClosed();
        }
    }

    public void toSetting(View v) {
        startActivity(new Intent(this, SettingsPage.class));
    }

    public void toApp(View v) {
        startActivity(new Intent(this, HotAppPage.class));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes Back on key-down by returning true: it closes an open drawer or else goes to
        // exitApp. Every other event, including the Back key-up, goes to the superclass.
        boolean ret = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mDrawer != null && mDrawer.isOpened()) {
                mDrawer.animateClose();
            } else {
                exitApp();
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    // "再按一次退出程序"
    private boolean exitApp() {
        // If the previous prompt was at t=1000 and this press is at t=1500, the gap of 500 is at
        // most 800, so the app exits. A press at t=2000 gives a gap of 1000, so the toast shows
        // again and firstTime becomes 2000.
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 800) {
            MToastDialog.showSameToast(this, "再按一次退出程序");
            firstTime = secondTime;
            return true;
        } else {
            ((ClApplication) getApplication()).exitApp();
        }
        return false;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // A maintenance-state broadcast refreshes both the drawer content and the handle; other
        // actions get only the superclass handling.
        if (action.equals(C.MAINTENANCE_STATE)) {
            mSlidingContent.updateUI();
            mSlidingHandler.updateUI();
        }
    }
    
    public void changePage(View v) {
        // Scrolls smoothly to the target that adapterNotifyDataSetChanged worked out; it does
        // nothing when there is no target or no pager yet.
        if (nextPage != C.INVALID && mPager != null) {
            mPager.setCurrentItem(nextPage, true);
        }
    }
}
