/*
 * Base for grouped lists: it turns per-section row counts into section start positions, answers
 * SectionIndexer queries from them, and drives a pinned section header. Subclasses call
 * initSectionIndexer with names and counts and supply getPositionForSection. The adapter is also
 * the scroll listener: on each scroll it asks the list to reposition its header, and the list in
 * turn uses getPinnedHeaderState and configurePinnedHeader.
 */
package com.raldero.cl.application.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.engine.base.IPinnedHeaderAdapter;
import com.raldero.cl.engine.base.IPinnedHeaderListView;

import java.util.Arrays;

/**
 * 分组列表的基类：分组索引与PinnedHeaderListView的悬浮标题
 */
public abstract class MyBaseAdapter extends BaseAdapter implements SectionIndexer, IPinnedHeaderAdapter,
		AbsListView.OnScrollListener {

	protected SectionIndexer mIndexer;

	/**
	 * @param sections 各分组名称
	 * @param counts 各分组的条数
	 */
	protected void initSectionIndexer(String[] sections, int[] counts) {
		// Until this runs, getSections is empty, getSectionForPosition gives -1 and the header
		// state is always GONE.
		mIndexer = new MySectionIndexer(sections, counts);
	}

	public abstract int getPositionForSection(int section);

	@Override
	public Object[] getSections() {
		return (mIndexer == null) ? new String[0] : mIndexer.getSections();
	}

	@Override
	public int getSectionForPosition(int position) {
		return (mIndexer == null) ? -1 : mIndexer.getSectionForPosition(position);
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (mIndexer == null || position < 0 || position >= getCount()) {
			return PINNED_HEADER_GONE;
		}
		// Uses the subclass's getPositionForSection for the following section; -1 there means no
		// next section. With starts {0,3,5}, position 2 lies in section 0, and the next section
		// starts at 3, so 2 == 3-1 and the header is pushed up.
		int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// A section titled "最" is shown with the full recent-browsing label instead of the single
		// character.
		String title = (String) getSections()[getSectionForPosition(position)];
		((TextView) header.findViewById(R.id.shortName)).setText("最".equals(title) ? "最近浏览" : title);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a list implementing IPinnedHeaderListView gets its header moved; other lists are
		// ignored.
		if (view instanceof IPinnedHeaderListView) {
			((IPinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Keeps the start position of each section, built as running sums of the counts: counts
	 * {3,2,4} give starts {0,3,5}.
	 */
	private static class MySectionIndexer implements SectionIndexer {
		private final String[] mSections;
		private final int[] mPositions;

		public MySectionIndexer(String[] sections, int[] counts) {
			mSections = sections;
			mPositions = new int[counts.length];
			int position = 0;
			for (int i = 0; i < counts.length; i++) {
				mPositions[i] = position;
				position += counts[i];
			}
		}

		@Override
		public Object[] getSections() {
			return mSections;
		}

		@Override
		public int getPositionForSection(int section) {
			return (section < 0 || section >= mSections.length) ? -1 : mPositions[section];
		}

		@Override
		public int getSectionForPosition(int position) {
			// For a miss, binarySearch returns -(insertionPoint)-1. Position 4 in {0,3,5} gives
			// -3, and -(-3)-2 = 1, so the section is 1. A position past the last start, such as
			// 10, gives -4 and then section 2.
			int index = Arrays.binarySearch(mPositions, position);
			// 未命中时取插入点的前一个分组
			return index >= 0 ? index : -index - 2;
		}
	}
}
