/*
 * Shows a mixed list of Series and Models objects, each with image, name and price. Series rows
 * get a company header whenever companyId changes from the previous row. Models rows never show a
 * header and label themselves as series/model. setData replaces the list, and getView picks its
 * branch by the runtime type of each entry.
 */
package com.raldero.cl.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.model.Models;
import com.raldero.cl.application.model.Series;
import com.raldero.cl.engine.render.image.SmartImageView;

import java.util.List;

public class SlidingCarsAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * Holds Series or Models. An entry of any other type leaves the texts unchanged and loads a
	 * null image path.
	 */
	private List<Object> mDataList;
	
	public SlidingCarsAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.silding_car_list_item_page, null);
		}
		
		Object obj = mDataList.get(position);
		LinearLayout titleView = (LinearLayout)convertView.findViewById(R.id.title);	
		SmartImageView imageView = (SmartImageView) convertView.findViewById(R.id.image);
		TextView companyPriceView = (TextView)convertView.findViewById(R.id.companyPrice);
		TextView nameView = (TextView)convertView.findViewById(R.id.name);
		
		String imagePath = null;
		if (obj instanceof Series) {
			Series mSeries = (Series)obj;
			if (position == 0) {
				setCompanyName(titleView,mSeries.companyName);
			} else {
				// The previous entry is cast to Series, so a Series row after position 0 needs a
				// Series before it.
				String preCompanyID = ((Series)mDataList.get(position-1)).companyId;
				String curCompanyID = mSeries.companyId;
				if (!preCompanyID.equals(curCompanyID)) {
					setCompanyName(titleView,mSeries.companyName);
				} else {
					// A recycled view may still show a header, so it is hidden explicitly.
					titleView.setVisibility(View.GONE);
				}
				
			}
			nameView.setText(mSeries.seriesName);
			companyPriceView.setText(mSeries.guidePriceFor4S);
			imagePath = mSeries.imagePath;
		} else if (obj instanceof Models){
			Models mModelBean = (Models)obj;
			titleView.setVisibility(View.GONE);
			// For "A4" and "2.0T" this gives "A4/2.0T"; a null seriesName prints as "null" through
			// String.valueOf.
			nameView.setText(new StringBuilder(String.valueOf(mModelBean.seriesName)).append("/").append(mModelBean.modelName).toString());
			companyPriceView.setText(mModelBean.getFourSPrice());
			imagePath = mModelBean.imagePath;
		}
		// Clears the image of a recycled row before the new load starts.
		imageView.setBackgroundDrawable(null);
		imageView.setImageDrawable(null);
		// The view is tagged with its path before the load starts.
		imageView.setTag(imagePath);
		imageView.setImageUrl(imagePath);
		return convertView;
	}
	
	private void setCompanyName(LinearLayout titleView,String companyName) {
		titleView.setVisibility(View.VISIBLE);
		TextView companyNameView = (TextView)titleView.findViewById(R.id.companyName);
		companyNameView.setText(companyName);
	}
	
	/**
	 * Keeps the caller's list reference rather than copying it.
	 */
	public void setData(List<Object> carsList) {
		mDataList = carsList;
		notifyDataSetChanged();
	}
}
