/*
 * Shows brands in a pinned-header list, optionally preceded by one browsing-history entry, and
 * keeps letter-section data for jumping. setSectionAdapter prepends the history queue once and
 * stores the list. updateTotalCount then counts the sections, and fillSections builds the section
 * keys, the per-section sizes and a key-to-position map, all before the arrays are handed to the
 * base class's initSectionIndexer. getView draws a letter header only where an item's first letter
 * differs from the row above. onTouchingLetterChanged looks the touched letter up in that map,
 * asks the parent given by initParams to jump there, and briefly shows the letter in a window
 * overlay.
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
import com.raldero.cl.application.manager.HistoryManager;
import com.raldero.cl.application.model.Brand;
import com.raldero.cl.engine.base.ILetterChangedListener;
import com.raldero.cl.engine.base.IPinnedHeaderListView;
import com.raldero.cl.engine.render.image.SmartImageView;

import java.util.HashMap;
import java.util.List;

public class BrandAdapter extends MyBaseAdapter implements  ILetterChangedListener {
	
	/**
	 * Number of sections in the current list; set by updateTotalCount and used by fillSections to
	 * size mSections and mCounts.
	 */
	private int mSectionCounts;
	/**
	 * Section key for each section in list order; the history entry's section uses "最".
	 */
	private String[] mSections;
	/**
	 * Item count of each section, parallel to mSections.
	 */
	private int[] mCounts;
	
	/**
	 * Holds Brand objects, plus the history queue (itself a List) at index 0 when one was added.
	 */
	private List<Object> mBrandList;
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Maps each section key to the list index of its first item; rebuilt by fillSections and read
	 * by onTouchingLetterChanged.
	 */
	private HashMap<String,Integer> alphaIndexer;
	private IPinnedHeaderListView parent;
	/**
	 * Letter popup, added to the window on the first accepted touch and reused afterwards.
	 */
	private View overlay;
	private Handler handler;
	/**
	 * One hide task is reused so that a pending hide can be cancelled through removeCallbacks.
	 */
	private OverlayThread overlayThread;
	
	/**
	 * 表示response的信件字母是否改变，会触发与之匹配的item跳转到相应位置
	 */
	private boolean monitorLetterScrollAction = true;
	/**
	 * Attached to each row's list_item_parent view, whose tag holds the row position.
	 */
	private View.OnClickListener mOnClickListener = null;
	
	public BrandAdapter(Context context){
		super();
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return (mBrandList == null) ? 0 : mBrandList.size();
	}
	
	public Object getItem(int position) {
		return (mBrandList == null) ? null : mBrandList.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public void updateOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.brand_list_item_page, null);
		}

		View mView = convertView.findViewById(R.id.list_item_parent);
		// The position tag lets the shared click listener tell which row was clicked.
		mView.setTag(position);
		mView.setOnClickListener(mOnClickListener);
		
		LinearLayout titleView = (LinearLayout) convertView.findViewById(R.id.title);
		SmartImageView imageView = (SmartImageView) convertView.findViewById(R.id.image);
		TextView nameView = (TextView) convertView.findViewById(R.id.name);
		Object obj = mBrandList.get(position);
		
		if (obj instanceof Brand) {
			Brand brand = (Brand) obj;
			Object preObj = null;
			if (position > 0) {
				preObj = mBrandList.get(position - 1);
			}
			
			// A row at position 0 or right after the history entry compares against "最近浏览", so it
			// gets a header unless its own letter also starts with '最'.
			String shortName;
			if (preObj != null && preObj instanceof Brand) {
				shortName = ((Brand) preObj).getLetter();
			} else {
				shortName = "最近浏览";
			}
			
			char preShortName = shortName.charAt(0);
			char curShortName = brand.getLetter().charAt(0);
			// A header appears only at the first item of a letter run; in a brand-only list with
			// letters A, A, B, rows 0 and 2 show headers.
			if (curShortName != preShortName) {
				setShortName(titleView, brand.getLetter());
			} else {
				titleView.setVisibility(View.GONE);
			}
			
			String imagePath = brand.getLogo();
			// Clearing both drawables stops a recycled row from showing the previous brand's logo
			// while the new one loads.
			imageView.setBackgroundDrawable(null);
			imageView.setImageDrawable(null);
			imageView.setImageUrl(imagePath);
			nameView.setText(brand.getBrandName());
		} else if(obj instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<Object> objList = (List<Object>)obj;
			if (objList == null || objList.size() == 0) {
				convertView = null;
			} else {
				imageView.setBackgroundDrawable(null);
				// The history row uses the browsing_history drawable, with a key string that
				// includes the current time in milliseconds.
				imageView.setImageUrl("url-"+System.currentTimeMillis(),R.drawable.browsing_history);
				setShortName(titleView, "最近浏览");
				nameView.setText("最近浏览");
			}
		}

		return convertView;
	}
	
	private void setShortName(LinearLayout titleView, String shortName) {
		titleView.setVisibility(View.VISIBLE);
		TextView shortNameView = (TextView) titleView.findViewById(R.id.shortName);
		shortNameView.setText(shortName);
	}

	public void updateSectionAdapter() {
	}
	
	private boolean hasAddHistory = false;
	
	/**
	 * Inserts the history queue at index 0 of the caller's own list, at most once per adapter; if
	 * HistoryManager returns null, the insert is tried again on the next call. A null list is
	 * ignored.
	 */
	public void setSectionAdapter(List<Object> mLists) {
		if (mLists != null) {
			if (!hasAddHistory) {
				Object mHistoryQueue = HistoryManager.getHistoryQueue();
				if (mHistoryQueue != null) {
					mLists.add(0,mHistoryQueue);
					hasAddHistory = true;
				}
			}
			
			mBrandList = mLists;
			// Must run before initSectionIndexer, since it rebuilds the mSections and mCounts
			// arrays passed there.
			updateTotalCount(mLists);
			initSectionIndexer(mSections,mCounts);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Counts runs of equal letters, with each non-Brand item counting as its own section; for
	 * [history, A, A, B] the count is 3.
	 */
	private synchronized void updateTotalCount(List<Object> mLists) {
		String currentSection = null;
		mSectionCounts = 0;
		int size = mLists.size();
		for (int i=0; i<size; i++) {
			Object obj = mLists.get(i);
			if (obj instanceof Brand) {
				Brand item = (Brand) mLists.get(i);
				if (!isTheSame(currentSection, item.getLetter())) {
					mSectionCounts++;
					currentSection = item.getLetter();
				}
			} else {
				mSectionCounts++;
				currentSection = "最";
			}
		}
		
		fillSections();
	}
	
	/**
	 * Returns -1 until the base class's indexer exists.
	 */
	public int getPositionForSection(int section) {
		return (mIndexer == null) ? -1 : mIndexer.getPositionForSection(section);
	}
	
	/**
	 * Null-aware equality: two nulls match, while null and a string do not.
	 */
	private boolean isTheSame(String previousSection, String newSection) {
		return previousSection == null ? newSection == null : previousSection.equals(newSection);
	}


	/**
	 * Walks the list once, recording each section's key and first index, and counts the items
	 * between section starts. The first section's counter is not reset at index 0, so it also
	 * takes in the next section's first item and is reduced by one. Later counters restart at 0 on
	 * their section's first item, so the final section gets one added. For [history, A, A, B] the
	 * keys are 最, A, B, the counts are 1, 2, 1, and alphaIndexer maps 最→0, A→1, B→3.
	 */
	private void fillSections() {
		mSections = new String[mSectionCounts];
		mCounts = new int[mSectionCounts];
	
		alphaIndexer = new HashMap<String, Integer>();
	
		int newSectionCounts = 0;
		int newSectionIndex = 0;
		String newSection;
		String previousSection = null;
		
		int count = mBrandList.size();
	
		for(int i=0; i<count; i++) {
			newSectionCounts ++;
			
			Object obj = mBrandList.get(i);
			if (obj instanceof Brand) {
				newSection = ((Brand)obj).getLetter();
			} else {
				newSection = "最";
			}
			
	
			if(!isTheSame(previousSection, newSection)) {
				alphaIndexer.put(newSection, i);
				mSections[newSectionIndex] = newSection;
				previousSection = newSection;
				
				// 表示不再属于同一个section
				if(newSectionIndex == 1) {
					mCounts[0] = newSectionCounts - 1;
				} else if (newSectionIndex != 0) {
					mCounts[newSectionIndex - 1] = newSectionCounts;
				}
				if (i != 0) newSectionCounts = 0;
				newSectionIndex++;
			}
			if (i == count - 1) {
				 mCounts[newSectionIndex - 1] = newSectionIndex == 1 ? newSectionCounts : newSectionCounts +1;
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
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		try {
			windowManager.addView(overlay, lp);
		} catch (Exception e) {
			// Any failure to add the overlay is swallowed after a GC request, so the method
			// returns normally either way.
			System.gc();
		}
	}

	/**
	 * Posted through the handler, so it hides the overlay on the handler's thread.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
		
	}
	
	
	@Override
	public void onTouchingLetterChanged(String s) {
		// Does nothing until initParams supplies a parent, or when letter jumps are turned off.
		if (parent != null && monitorLetterScrollAction) {
			Integer value = alphaIndexer.get(s);
			// Letters with no section in the current list are ignored.
			if (value != null) {
				parent.setSpecifiedSection(value);
				
				if (overlay == null) {
					initOverlay();
				}
				TextView text = (TextView) overlay.findViewById(R.id.overlay_text);
				text.setText(s);
				overlay.setVisibility(View.VISIBLE);
				if(handler == null) {
					// Created on first use, so it posts to the looper of the thread handling the
					// first accepted touch.
					handler = new Handler();
				}
				
				if (overlayThread == null) {
					overlayThread = new OverlayThread();
				}
				
				// Cancelling the pending hide first means the overlay disappears 1500 ms after the
				// last touch rather than the first.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
		}
		
	}
	
	/**
	 * Letter touches have no effect until this is called; the flag replaces the default of true.
	 */
	public void initParams(IPinnedHeaderListView parent, boolean monitorLetterScrollAction) {
		this.parent = parent;
		this.monitorLetterScrollAction = monitorLetterScrollAction;
	}

	public List<Object> getList() {
		return mBrandList;
	}
}
