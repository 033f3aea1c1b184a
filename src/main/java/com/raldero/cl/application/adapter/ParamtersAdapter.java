/*
 * Lists parameter name/value rows under title headers and builds a section index over the same
 * list. setSectionAdapter stores the list, counts runs of equal consecutive titles, fills parallel
 * arrays of section names and per-section row counts, passes them to the base class's
 * initSectionIndexer, then refreshes the list. getView draws one row and shows a header only when
 * the title's first character differs from the previous row's. getPositionForSection delegates to
 * the base class's mIndexer.
 */
package com.raldero.cl.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.model.Paramters;

import java.util.List;

public class ParamtersAdapter extends MyBaseAdapter {

	/**
	 * Row count of each section, parallel to mSections; both arrays are rebuilt by fillSections.
	 */
	private int[] mCounts;
	private List<Paramters> mParamters;
	private int mSectionCounts;
	private String[] mSections;
	
	private LayoutInflater mLayoutInflater;
	
	public ParamtersAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mParamters == null ? 0 : mParamters.size();
	}

	@Override
	public Object getItem(int position) {
		return mParamters == null ? null : mParamters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.paramters_list_item, null);
		}
		
		Paramters temp = mParamters.get(position);
		TextView paramName = (TextView) convertView.findViewById(R.id.commonTitleName);
		paramName.setText(temp.name);
		
		TextView paramValue = (TextView) convertView.findViewById(R.id.commonTitleValue);
		paramValue.setText(temp.value);
		
		LinearLayout titleView = (LinearLayout)convertView.findViewById(R.id.title);
		// Row 0 always shows its header; later rows compare only the first character of the title,
		// so titles "Engine" and "Electrics" share one header.
		if (position == 0) {
			setShortName(titleView,temp.title);
		} else {
			String shortName = mParamters.get(position-1).title;
			char preShortName = shortName.charAt(0);
			char curShortName = temp.title.charAt(0);
			if(curShortName != preShortName)
			{
				setShortName(titleView,temp.title);
			}
			else
			{
				// A recycled view may still show a header, so it must be hidden explicitly.
				titleView.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}
	
	private void setShortName(LinearLayout titleView,String shortName) {
		titleView.setVisibility(View.VISIBLE);
		TextView shortNameView = (TextView)titleView.findViewById(R.id.shortName);
		shortNameView.setText(shortName);
	}

	/**
	 * 设置参数列表并按标题初始化分组索引
	 * @param paramterList
	 */
	public void setSectionAdapter(List<Paramters> paramterList) {
		// A null list is ignored and the previous data stays shown.
		if (paramterList != null) {
			// Must be assigned before updateTotalCount, because fillSections reads mParamters
			// rather than its argument.
			this.mParamters = paramterList;
			updateTotalCount(paramterList);
			initSectionIndexer(mSections,mCounts);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Counts runs of consecutive equal titles, not distinct titles: [A, B, A] gives 3 sections.
	 */
	private synchronized void updateTotalCount(List<Paramters> mLists) {
		String currentSection = null;
		mSectionCounts = 0;
		String newSection = null;
		int size = mLists.size();
		for (int i = 0; i < size; i++) {
			newSection = mLists.get(i).title;
			if (!isTheSame(currentSection, newSection)) {
				mSectionCounts++;
				currentSection = newSection;
			}
		}
		
		fillSections();
	}
	
	/**
	 * Trace for titles [A, A, B, B, B, C]: sections become [A, B, C] and counts [2, 3, 1].
	 */
	private void fillSections() {
		mSections = new String[mSectionCounts];
		mCounts = new int[mSectionCounts];
		String currentSection = null;
		String newSection = null;
		int index = 0;
		int count = mParamters.size();
		int c = 0;
		for (int i = 0; i < count; i++) {
			c++;
			newSection = mParamters.get(i).title;
			if (!isTheSame(currentSection, newSection)) {
				mSections[index] = newSection;
				currentSection = newSection;
				// The first section's counter is not reset at i == 0, so it includes the row that
				// starts the next section and needs c - 1. Later sections exclude their own first
				// row after the reset but include the current row, so c is exact.
				if (index == 1) {
					mCounts[0] = c - 1;
				} else if (index != 0) {
					mCounts[index - 1] = c;
				}
				if (i != 0) {
					c = 0;
				}

				index++;
			}
			if (i == count - 1) {
				// With a single section nothing was subtracted, so c is used as is. Otherwise the
				// last section's counter lacks its first row, hence c + 1.
				mCounts[index - 1] = index == 1 ? c : c + 1;
			}
		}
	}
	
	/**
	 * Null-aware equality: two nulls match, and null never matches a non-null title.
	 */
	private boolean isTheSame(String sa, String sb) {
		if (sa == null) {
			return sb == null;
		} else {
			return sa.equals(sb);
		}
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns -1 when the base class has no indexer yet.
		return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
	}
}
