/*
 * Shows CommonListData entries two per row, each cell with a title and a phone number, and appends
 * more entries through addData. Row p holds entries 2p and 2p+1. Each cell's tag is its flat entry
 * index, so the shared click listener can fetch the entry through getItemData.
 */
package com.raldero.cl.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.model.CommonListData;
import com.raldero.cl.util.StringUtils;

import java.util.List;

public class CommonGridAdapter extends BaseAdapter {

	private List<CommonListData> mCommonListData;
	private LayoutInflater mLayoutInflater;
	private View.OnClickListener MItemClickListener;
	
	public CommonGridAdapter(Context context,View.OnClickListener mItemClickListener) {
		mLayoutInflater = LayoutInflater.from(context);
		MItemClickListener = mItemClickListener;
	}
	
	@Override
	public int getCount() {
		int size = 0;
		if (!StringUtils.isEmpty(mCommonListData)) {
			size = mCommonListData.size() >> 1;
			if (mCommonListData.size() % 2 != 0) {
				size++;
			}
		}
		return size;
	}
	
	public CommonListData getItemData(int position) {
		return (mCommonListData == null) ? null : mCommonListData.get(position);
	}
	
	/**
	 * Always null; getItemData with a flat entry index gives the data instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.common_grid_item, null);
		}
		
		// position<<1 is the left cell's entry, so row 2 shows entry 4 on the left.
		CommonListData temp1 = getItemData (position<<1);
		View grid1 = convertView.findViewById(R.id.common_grid_item1);
		TextView commonPhone1 = (TextView) convertView.findViewById(R.id.common_phone1);
		TextView commonTitle1 = (TextView)convertView.findViewById(R.id.common_title1);
		grid1.setVisibility(View.VISIBLE);
		grid1.setTag(position<<1);
		grid1.setOnClickListener(MItemClickListener);
		commonTitle1.setText(temp1.title);
		commonPhone1.setText(temp1.phone);
		
		View grid2 = convertView.findViewById(R.id.common_grid_item2);
		TextView commonPhone2 = (TextView) convertView.findViewById(R.id.common_phone2);
		TextView commonTitle2 = (TextView)convertView.findViewById(R.id.common_title2);
		int tempPosition = (position<<1)+1;
		// On the last row of an odd-sized list the right cell is made INVISIBLE, keeping its
		// space; with 5 entries, row 2's right index is 5, which is past the end.
		if (tempPosition >= mCommonListData.size()) {
			grid2.setVisibility(View.INVISIBLE);
		} else {
			// Set back to VISIBLE because a recycled row may have had this cell hidden.
			grid2.setVisibility(View.VISIBLE);
			grid2.setTag(tempPosition);
			grid2.setOnClickListener(MItemClickListener);
			CommonListData temp2 = getItemData(tempPosition);
			commonTitle2.setText(temp2.title);
			commonPhone2.setText(temp2.phone);
		}
		
		return convertView;
	}
	
	/**
	 * The first batch is kept by reference, and later batches are appended into that same list.
	 */
	public void addData(List<CommonListData> temp) {
		if (mCommonListData != null) {
			mCommonListData.addAll(temp);
		} else {
			mCommonListData = temp;
		}
		notifyDataSetChanged();
	}
}
