/*
 * A vertical layout holding one ScrollOverListView whose footer text acts as a load-more button.
 * Tapping the footer, or scrolling near the end with auto fetch on, calls loadMore. loadMore marks
 * a load in progress and calls the listener's onLoadMore. The caller then has to call
 * notifyDidLoadMore or notifyDidDataLoad, which clears the flag and sets the footer text; until
 * then no further load starts.
 */
package com.raldero.cl.engine.render.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带"更多"底栏的列表, 可在滚到底部附近时自动加载更多.
 * 不支持下拉刷新.
 */
public class PullDownView extends LinearLayout {
	private static final String TEXT_MORE = "更多";
	private static final String TEXT_LOADING = "加载中...";
	private static final String TEXT_NO_MORE = "已加载完全部";

	private final ScrollOverListView mListView;
	private final TextView mFooterView;
	private OnPullDownListener mOnPullDownListener;

	private boolean mEnableAutoFetchMore = false;
	private int mAutoFetchIndex = 0;
	private boolean mIsLoadingMore = false;
	private boolean mIsNoMoreData = false;

	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (15 * density);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(pad, pad, pad, pad);
		mFooterView.setTextSize(16);
		mFooterView.setTextColor(Color.GRAY);
		mFooterView.setText(TEXT_MORE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});

		mListView = new ScrollOverListView(context);
		// The footer is added as not selectable, with no data object.
		mListView.addFooterView(mFooterView, null, false);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loading triggers once the last visible position reaches the total minus
				// mAutoFetchIndex. For example, 20 rows plus the footer with index 2 trigger at
				// 19. A list holding only footers is skipped.
				if (mEnableAutoFetchMore && totalItemCount > mListView.getFooterViewsCount()
						&& firstVisibleItem + visibleItemCount >= totalItemCount - mAutoFetchIndex) {
					loadMore();
				}
			}
		});
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void loadMore() {
		// This guard turns the many scroll callbacks near the end into a single request, and it
		// blocks all loads after no-more-data.
		if (mIsLoadingMore || mIsNoMoreData) {
			return;
		}
		mIsLoadingMore = true;
		mFooterView.setText(TEXT_LOADING);
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onLoadMore();
		}
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	public void enableAutoFetchMore(boolean enable, int index) {
		mEnableAutoFetchMore = enable;
		mAutoFetchIndex = index;
	}

	public void enablePullDown(boolean enable) {
		// 不支持下拉刷新, 调用方都传false
	}

	/**
	 * Behaves exactly like notifyDidLoadMore.
	 */
	public void notifyDidDataLoad(boolean isNoMoreData) {
		notifyDidLoadMore(isNoMoreData);
	}

	public void notifyDidLoadMore(boolean isNoMoreData) {
		mIsLoadingMore = false;
		// Passing true is what stops further loads, and a later false enables them again.
		mIsNoMoreData = isNoMoreData;
		mFooterView.setText(isNoMoreData ? TEXT_NO_MORE : TEXT_MORE);
	}
}
