/*
 * Builds a vertical list of TextView rows from a list of strings, without an adapter. Each row's
 * tag is its index, so the one click listener can tell which row was tapped.
 */
package com.raldero.cl.engine.render.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 竖直排列的简单列表, 每行一个TextView, tag为该行的下标.
 */
public class LinearLayoutForListView extends LinearLayout {
	private OnClickListener mOnClickListener;

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Must be called before setAdapter; rows that were already built keep the listener they had.
	 */
	public void setOnclickLinstener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	public void setAdapter(List<String> items) {
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		// Padding of 15 by 10 dp converted to pixels: at a density of 2.0 this is 30 and 20 px.
		int padH = (int) (15 * density);
		int padV = (int) (10 * density);
		for (int i = 0; i < items.size(); i++) {
			TextView row = new TextView(getContext());
			row.setText(items.get(i));
			row.setTextSize(16);
			row.setTextColor(Color.BLACK);
			row.setPadding(padH, padV, padH, padV);
			// The click listener reads this Integer tag to get the index of the tapped item.
			row.setTag(Integer.valueOf(i));
			row.setOnClickListener(mOnClickListener);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void clear() {
		removeAllViews();
	}
}
