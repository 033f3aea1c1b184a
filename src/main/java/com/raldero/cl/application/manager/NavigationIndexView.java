/*
 * Renders a single scrolling text line with the date, weekday, current city and restriction
 * numbers from MaintenanceManager, and switches its background and text visibility when opened or
 * closed.
 */
package com.raldero.cl.application.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raldero.cl.R;
import com.raldero.cl.engine.render.view.AlwaysMarqueeTextView;

public class NavigationIndexView extends LinearLayout {
	private Context mContext;

	private AlwaysMarqueeTextView mPanInfo;
	private View mNavigationView;

	public NavigationIndexView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public NavigationIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.navigation_index_view, this);
		mPanInfo = (AlwaysMarqueeTextView) v.findViewById(R.id.nav_info);
		// The text view's parent is the element whose background shows the open or closed state.
		mNavigationView = (View) mPanInfo.getParent();
		updateUI();
	}

	/**
	 * Closing shows the text again and refreshes it, because updates are not pushed to this view
	 * while it is open.
	 */
	public void handleClosed() {
		mNavigationView.setBackgroundResource(R.drawable.btn_open);
		mPanInfo.setVisibility(View.VISIBLE);
		updateUI();
	}

	public void handleOpened() {
		mNavigationView.setBackgroundResource(R.drawable.btn_close);
		mPanInfo.setVisibility(View.GONE);
	}

	public void updateUI() {
		MaintenanceManager mMaintenanceManager = MaintenanceManager
				.getInstance(mContext);
		String str = mMaintenanceManager.getDate() + " "
				+ mMaintenanceManager.getWeek() + " "
				+ LocationManager.getInstance(mContext).getCityName();

		// Example: numbers 3 and 8 give "3 - 8"; "--" passes through unchanged, and "不限行" is shown
		// as "--".
		String xxTemp = "" + mMaintenanceManager.getXX(" - ");
		mPanInfo.setText(str
				+ " 限行: "
				+ (xxTemp.equals("不限行") ? "--" : xxTemp));
	}
}
