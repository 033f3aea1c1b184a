/*
 * A horizontally scrolling strip of equal-width text tabs, one per page of a bound ViewPager, with
 * a bar drawn under the selected tab. Binding makes this view the pager's page change listener and
 * builds the tabs. Tab clicks set the pager's item, and onPageSelected moves the selection and
 * centres the tab. Each page callback is forwarded to an optional outer listener. A pager must be
 * bound before setCurrentItem or notifyDataSetChanged, and the tabs change only when
 * notifyDataSetChanged rebuilds them.
 */
package com.raldero.cl.engine.render.viewpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.cl.application.adapter.IconPagerAdapter;
import com.raldero.cl.engine.base.IPageIndicator;

/**
 * ViewPager的标签栏: 每页一个标签, 点击标签切页, 随ViewPager切页选中标签.
 */
public class TabPageIndicator extends HorizontalScrollView implements IPageIndicator {
	private static final int COLOR_NORMAL = 0xff666666;
	private static final int COLOR_SELECTED = 0xff3399ff;

	/**
	 * Holds the tabs; each tab carries its page index as an Integer tag, which the click listener
	 * reads.
	 */
	private final LinearLayout mTabLayout;
	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorHeight;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Index of the highlighted tab, which dispatchDraw uses to place the bar.
	 */
	private int mSelectedIndex;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem((Integer) v.getTag());
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport stretches the tab row to at least the strip width, so the weighted
		// zero-width tabs split that width equally.
		setFillViewport(true);
		mIndicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
		mIndicatorPaint.setColor(COLOR_SELECTED);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager does nothing; a different pager first detaches this listener
		// from the old one.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		// Each call discards every tab and recreates them all from the adapter's count, titles and
		// optional icons.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		float density = getResources().getDisplayMetrics().density;
		int padH = (int) (16 * density);
		int padV = (int) (10 * density);
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(16);
			tab.setPadding(padH, padV, padH, padV);
			// An icon shows, left of the title, only when the adapter is an IconPagerAdapter
			// returning a nonzero resource id.
			if (iconAdapter != null && iconAdapter.getIconResId(i) != 0) {
				tab.setCompoundDrawablesWithIntrinsicBounds(iconAdapter.getIconResId(i), 0, 0, 0);
			}
			tab.setTag(Integer.valueOf(i));
			tab.setOnClickListener(mTabClickListener);
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		// The new tabs take their selection from the pager's current item.
		selectTab(mViewPager.getCurrentItem());
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		selectTab(item);
	}

	private void selectTab(int index) {
		mSelectedIndex = index;
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = i == index;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
		}
		// An out-of-range index colours no tab and skips the scroll, and dispatchDraw then draws
		// no bar.
		final View selectedTab = mTabLayout.getChildAt(index);
		if (selectedTab != null) {
			// The scroll is posted so it runs after pending layout, when the tab's position is
			// known. It centres the tab: left 400 and width 100 in a 300-wide strip scroll to 300.
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
				}
			});
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = mTabLayout.getChildAt(mSelectedIndex);
		if (tab != null) {
			// Tab left is relative to the row, so the row's left is added; the bar lies along the
			// row's bottom, mIndicatorHeight tall.
			int left = mTabLayout.getLeft() + tab.getLeft();
			int bottom = mTabLayout.getBottom();
			canvas.drawRect(left, bottom - mIndicatorHeight, left + tab.getWidth(), bottom, mIndicatorPaint);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Stores only the outer listener; the pager keeps this view as its listener and it
		// forwards each callback.
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
