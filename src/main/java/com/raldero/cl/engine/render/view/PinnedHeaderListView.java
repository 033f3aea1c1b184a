/*
 * A ListView that draws an extra header view, never added as a child, over the top of its items.
 * The header is measured and laid out along with the list. After each layout, configureHeaderView
 * asks the IPinnedHeaderAdapter for the state at the first visible position and then hides the
 * header, pins it at the top, or shifts and fades it upward. dispatchDraw then paints it over the
 * items. Nothing happens unless a header view and an adapter implementing IPinnedHeaderAdapter are
 * both set.
 */
package com.raldero.cl.engine.render.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raldero.cl.engine.base.IPinnedHeaderAdapter;
import com.raldero.cl.engine.base.IPinnedHeaderListView;

/**
 * 顶部固定section header的ListView. header的状态和内容由IPinnedHeaderAdapter给出.
 */
public class PinnedHeaderListView extends ListView implements IPinnedHeaderListView {
	private static final int MAX_ALPHA = 255;

	private IPinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			if (mHeaderView.getLayoutParams() == null) {
				mHeaderView.setLayoutParams(generateDefaultLayoutParams());
			}
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// With an adapter that doesn't implement the interface, mAdapter is null and
		// configureHeaderView returns early.
		mAdapter = adapter instanceof IPinnedHeaderAdapter ? (IPinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		// A state not matched here leaves the header's visibility and position as they were.
		switch (mAdapter.getPinnedHeaderState(position)) {
		case IPinnedHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case IPinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case IPinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int y = 0;
			int alpha = MAX_ALPHA;
			if (firstView != null) {
				int bottom = firstView.getBottom();
				int headerHeight = mHeaderView.getHeight();
				// Once the first row's bottom rises above the header height, the header moves up
				// by the difference and fades in proportion. For example, bottom 30 with height 60
				// gives y -30 and alpha 255*30/60 = 127.
				if (bottom < headerHeight) {
					y = bottom - headerHeight;
					alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
				}
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			// The header is laid out again only when its top differs from the wanted offset.
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	public void setSpecifiedSection(int position) {
		setSelection(position);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// drawChild paints the header even though it is not a child, and only while the last
			// configuration marked it visible.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
