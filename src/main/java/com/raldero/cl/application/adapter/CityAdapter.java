/*
 * Shows cities in a pinned-header list grouped by each city's Letter, and jumps to a section when
 * a letter is touched. setSectionAdapter stores the list, counts the sections, builds the section
 * keys, sizes and a key-to-first-index map, and hands the arrays to the base class's section
 * indexer. setData swaps the list without rebuilding any of that. getView shows a header on the
 * first row and wherever the first letter changes. onTouchingLetterChanged uses the map to move
 * the parent given by initParams and shows the letter in a popup that hides 1500 ms after the last
 * touch.
 */
package com.raldero.cl.application.adapter;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.model.City;
import com.raldero.cl.engine.base.ILetterChangedListener;
import com.raldero.cl.engine.base.IPinnedHeaderListView;

import java.util.HashMap;
import java.util.List;

public class CityAdapter extends MyBaseAdapter implements
		ILetterChangedListener {

	/**
	 * Section count from updateTotalCount; sizes mSections and mCounts.
	 */
	private int mSectionCounts;
	private String[] mSections;
	private int[] mCounts;

	private List<City> mCityList;

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Maps each section key to the index of its first city; built by fillSections.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private IPinnedHeaderListView parent;
	private View overlay;
	private Handler handler;
	private OverlayThread overlayThread;

	/**
	 * 表示response的信件字母是否改变，会触发与之匹配的item跳转到相应位置
	 */
	private boolean monitorLetterScrollAction = true;

	public CityAdapter(Context context) {
		super();
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return (mCityList == null) ? 0 : mCityList.size();
	}

	public Object getItem(int position) {
		return (mCityList == null) ? null : mCityList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(R.layout.city_list_item, null);
		}

		City city = mCityList.get(position);

		TextView cityNameView = (TextView) convertView
				.findViewById(R.id.commonTitleName);
		cityNameView.setText(city.cityName);

		LinearLayout titleView = (LinearLayout) convertView
				.findViewById(R.id.title);

		// Row 0 always gets a header; later rows get one only when the first character of their
		// Letter differs from the row above, so letters A, A, B show headers on rows 0 and 2.
		if (position == 0) {
			setShortName(titleView, city.Letter);
		} else {
			String shortName = mCityList.get(position - 1).Letter;
			char preShortName = shortName.charAt(0);
			char curShortName = city.Letter.charAt(0);
			if (curShortName != preShortName) {
				setShortName(titleView, city.Letter);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private void setShortName(LinearLayout titleView, String shortName) {
		titleView.setVisibility(View.VISIBLE);
		TextView shortNameView = (TextView) titleView
				.findViewById(R.id.shortName);
		// The key "热" gets the longer label "热门城市"; other keys are shown as they are.
		if (shortName.equals("热")) {
			shortNameView.setText("热门城市");
		} else {
			shortNameView.setText(shortName);
		}

	}

	public void setSectionAdapter(List<City> mLists) {
		if (mLists != null) {

			mCityList = mLists;
			updateTotalCount(mLists);
			initSectionIndexer(mSections, mCounts);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the list only, so the section arrays and alphaIndexer still describe the list given
	 * to the last setSectionAdapter call.
	 */
	public void setData(List<City> mLists) {
		if (mLists != null) {
			mCityList = mLists;
			notifyDataSetChanged();
		}
	}

	public List<City> getData() {
		return mCityList;
	}

	/**
	 * Counts runs of equal Letter values over mCityList, which setSectionAdapter has just set to
	 * mLists; letters A, A, B, B, C give 3.
	 */
	private synchronized void updateTotalCount(List<City> mLists) {
		String currentSection = null;
		mSectionCounts = 0;
		int size = mLists.size();
		for (int i = 0; i < size; i++) {
			City item = mCityList.get(i);
			if (!isTheSame(currentSection, item.Letter)) {
				mSectionCounts++;
				currentSection = item.Letter;
			}
		}

		fillSections();
	}

	public int getPositionForSection(int section) {
		return (mIndexer == null) ? -1 : mIndexer.getPositionForSection(section);
	}

	private boolean isTheSame(String previousSection, String newSection) {
		return previousSection == null ? newSection == null : previousSection
				.equals(newSection);
	}

	/**
	 * Uses the same counting as BrandAdapter: the first section's counter also takes in the next
	 * section's start item and loses one, and the last section gains one because its counter
	 * restarts at 0 on its first item. Letters A, B, B, C give keys A, B, C, counts 1, 2, 1 and
	 * first indexes 0, 1, 3.
	 */
	private void fillSections() {
		mSections = new String[mSectionCounts];
		mCounts = new int[mSectionCounts];

		alphaIndexer = new HashMap<String, Integer>();

		int newSectionCounts = 0;
		int newSectionIndex = 0;
		String newSection;
		String previousSection = null;

		int count = mCityList.size();

		for (int i = 0; i < count; i++) {
			newSectionCounts++;

			City obj = mCityList.get(i);
			newSection = obj.Letter;

			if (!isTheSame(previousSection, newSection)) {
				alphaIndexer.put(newSection, i);
				mSections[newSectionIndex] = newSection;
				previousSection = newSection;

				// 表示不再属于同一个section
				if (newSectionIndex == 1) {
					mCounts[0] = newSectionCounts - 1;
				} else if (newSectionIndex != 0) {
					mCounts[newSectionIndex - 1] = newSectionCounts;
				}
				if (i != 0)
					newSectionCounts = 0;
				newSectionIndex++;
			}
			if (i == count - 1) {
				mCounts[newSectionIndex - 1] = newSectionIndex == 1 ? newSectionCounts : newSectionCounts + 1;
			}
		}
	}

	private void initOverlay() {
		overlay = mLayoutInflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// Exceptions from addView propagate up into onTouchingLetterChanged.
		windowManager.addView(overlay, lp);
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if (parent != null && monitorLetterScrollAction) {
			Integer value;
			// A touched "热" is looked up under the key "热门城市", any other letter as it is; keys not
			// in the map do nothing.
			if (s.equals("热")) {
				value = alphaIndexer.get("热门城市");
			} else {
				value = alphaIndexer.get(s);
			}
			if (value != null) {
				parent.setSpecifiedSection(value);

				if (overlay == null) {
					initOverlay();
				}

				TextView text = (TextView) overlay
						.findViewById(R.id.overlay_text);
				text.setText(s);

				overlay.setVisibility(View.VISIBLE);
				if (handler == null) {
					handler = new Handler();
				}

				if (overlayThread == null) {
					overlayThread = new OverlayThread();
				}

				// Removing the pending hide first restarts the 1500 ms timer on every accepted
				// touch.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	/**
	 * Letter touches are ignored until this supplies a parent; passing false turns them off.
	 */
	public void initParams(IPinnedHeaderListView parent,
			boolean monitorLetterScrollAction) {
		this.parent = parent;
		this.monitorLetterScrollAction = monitorLetterScrollAction;
	}

}
