/*
 * Shows two aligned parameter lists side by side: row i pairs the name and value from mParamters
 * with the value at the same index in mCompareModelsParams. setSectionAdapter loads both lists,
 * counts runs of equal titles and passes section names and sizes to initSectionIndexer. hide()
 * swaps in filtered lists that keep only differing rows and their group headers, caching the full
 * lists, and show() puts the cached lists back. Both lists must have the same length and order,
 * because getView and hide index them in parallel.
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
import com.raldero.cl.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Both parameter lists are indexed by the same position, so the comparison list must be at least
 * as long as mParamters.
 */
public class CompareParamtersAdapter extends MyBaseAdapter{
	private LayoutInflater mLayoutInflater;
	private List<Paramters> mParamters;
	/**
	 * Section titles and row counts per section, rebuilt by fillSections on every
	 * setSectionAdapter call.
	 */
	private String [] mSections;
	private int [] mCounts;
	private int mSectionCounts;
	private List<Paramters> mParamtersCacheList;
	private List<Paramters> mCompareModelsParams;
	private List<Paramters> mCompareModelsParamsCacheList;
	/**
	 * Rows with differing values seen since the last group header during hide(); it starts at 1 so
	 * the first header never removes an earlier row.
	 */
	private int mValueCount=1;

	public CompareParamtersAdapter(Context context) {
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
			convertView = mLayoutInflater.inflate(R.layout.compare_paramters_list_item, null);
		}
		
		Paramters temp = mParamters.get(position);
		TextView paramName = (TextView) convertView.findViewById(R.id.commonTitleName);
		paramName.setText(temp.name);
		TextView paramValue = (TextView) convertView.findViewById(R.id.commonTitleValue);
		if(StringUtils.isNull(temp.value)){
			paramValue.setText("");
		}else{
			paramValue.setText(temp.value);
		}
		
		// The comparison value is read from the other list at the same position.
		Paramters temp2 = mCompareModelsParams.get(position);
		TextView param2Value = (TextView) convertView.findViewById(R.id.commonTitle2Value);
		if(StringUtils.isNull(temp2.value)){
			param2Value.setText("");
		}else{
			param2Value.setText(temp2.value);
		}
		
		LinearLayout titleView = (LinearLayout) convertView.findViewById(R.id.title);
		// A header appears when the first character of the title changes from the row above, and
		// the else branch hides it again on a recycled view. Titles must be non-empty for
		// charAt(0).
		if (position == 0) {
			setShortName(titleView, temp.title);
		} else {
			char preShortName = mParamters.get(position - 1).title.charAt(0);
			char curShortName = temp.title.charAt(0);
			if (curShortName != preShortName) {
				setShortName(titleView, temp.title);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	
	private void setShortName(LinearLayout titleView, String shortName) {
		titleView.setVisibility(View.VISIBLE);
		TextView shortNameView = (TextView) titleView.findViewById(R.id.shortName);
		shortNameView.setText(shortName);
	}
	
	public void setSectionAdapter(List<Paramters> mParamters,List<Paramters> compareModelsParams) {
		if (mParamters != null) {
			// The field is assigned before updateTotalCount because fillSections reads mParamters,
			// not the argument.
			this.mParamters = mParamters;
			this.mCompareModelsParams = compareModelsParams;
			updateTotalCount(mParamters);
			initSectionIndexer(mSections, mCounts);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Counts runs of consecutive equal titles, not distinct titles, so [A, B, A] makes three
	 * sections.
	 */
	private synchronized void updateTotalCount(List<Paramters> mLists) {
		String currentSection = null;
		mSectionCounts = 0;
		int size = mLists.size();
		for (int i = 0; i < size; i++) {
			String newSection = mLists.get(i).title;
			if (!isTheSame(currentSection, newSection)) {
				mSectionCounts++;
				currentSection = newSection;
			}
		}

		fillSections();
	}

	/**
	 * The count keeps running past a title change and is reset afterwards, so each stored count is
	 * corrected. For titles [A, A, B]: at i=2 the count is 3, so mCounts[0] = 3 - 1 = 2. The reset
	 * then drops B's first row, and the last-row step stores 0 + 1 = 1, giving [2, 1]. With a
	 * single section no reset happens, so the count is stored as is.
	 */
	private void fillSections() {
		mSections = new String[mSectionCounts];
		mCounts = new int[mSectionCounts];

		int count = mParamters.size();
		int newSectionIndex = 0;
		int newSectionCounts = 0;
		String previousSection = null;
		String currentSection;
		for (int i = 0; i < count; i++) {
			newSectionCounts++;
			currentSection = mParamters.get(i).title;

			if (!isTheSame(previousSection, currentSection)) {
				mSections[newSectionIndex] = currentSection;
				previousSection = currentSection;

				if (newSectionIndex == 1) {
					mCounts[0] = newSectionCounts - 1;
				} else if (newSectionIndex != 0) {
					mCounts[newSectionIndex - 1] = newSectionCounts;
				}

				if (i != 0) {
					newSectionCounts = 0;
				}
				newSectionIndex++;
			}

			if (i == count - 1) {
				mCounts[newSectionIndex - 1] = newSectionIndex == 1 ? newSectionCounts : newSectionCounts + 1;
			}
		}
	}

	private boolean isTheSame(String previousSection, String newSection) {
		return (previousSection == null) ? (newSection == null) : previousSection
				.equals(newSection);
	}
	
	@Override
	public int getPositionForSection(int section) {
		return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
	}
	
	public void hide(){
		
		// Rows whose name is empty by StringUtils.isNull act as group headers; every other row is
		// kept only when its two values differ.
		if(canCompare()){
			mValueCount=1;
			mParamtersCacheList = mParamters;
			mCompareModelsParamsCacheList = mCompareModelsParams;
			mParamters = new ArrayList<Paramters>();
			mCompareModelsParams = new ArrayList<Paramters>();
			int count = mParamtersCacheList.size();
			
			for (int i = 0; i < count; i++) {
				String key = mParamtersCacheList.get(i).name;
				
				if(StringUtils.isNull(key)){
					// drop the previous group header when it has no differing values
					if( mValueCount <= 0 ){
						mParamters.remove(mParamters.size()-1);
						mCompareModelsParams.remove(mCompareModelsParams.size()-1);
					}
					mValueCount=0;
					mParamters.add(mParamtersCacheList.get(i));
					mCompareModelsParams.add(mCompareModelsParamsCacheList.get(i));
				}
				
				String original = mParamtersCacheList.get(i).value;
				// Missing values on both sides become the same text, so two absent values count as
				// equal and the row is hidden.
				if(StringUtils.isNull(original)) {original = "null";}
				
				String compare = mCompareModelsParamsCacheList.get(i).value;
				if(StringUtils.isNull(compare)) {compare = "null";}
				
				if(!original.equals(compare)){
					mValueCount++;
					mParamters.add(mParamtersCacheList.get(i));
					mCompareModelsParams.add(mCompareModelsParamsCacheList.get(i));
				}
			}
			
			// The last group has no following header to trigger removal, so an empty trailing
			// header is removed here.
			if( mValueCount <= 0 ){
				mParamters.remove(mParamters.size()-1);
				mCompareModelsParams.remove(mCompareModelsParams.size()-1);
			}
			notifyDataSetChanged();
		}
	
	}
	
	/**
	 * Restores the lists cached by the last hide(); before any hide() the caches are null and the
	 * list becomes empty.
	 */
	public void show(){
		mValueCount=1;
		mParamters = mParamtersCacheList;
		mCompareModelsParams = mCompareModelsParamsCacheList;
		notifyDataSetChanged();
	}

	public boolean canCompare() {
		return !StringUtils.isEmpty(mParamters) && !StringUtils.isEmpty(mCompareModelsParams);
	}

}
