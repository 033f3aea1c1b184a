/*
 * Lists car models with a year header over the first row of each run of equal yearName values.
 * Each row also shows the model name, the guide price formatted by StringUtils.checkPrice, and the
 * value of getFourSPrice. setData replaces the whole list and refreshes. The list should be
 * grouped by year, or the same year header repeats.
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
import com.raldero.cl.util.StringUtils;

import java.util.List;

public class ModelsAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<Models> mModelsList;
	
	public ModelsAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mModelsList == null ? 0 : mModelsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mModelsList == null ? null : mModelsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.models_list_item_page, null);
		}

		Models mModelBean = mModelsList.get(position);
		LinearLayout titleView = (LinearLayout) convertView.findViewById(R.id.title);
		// Years [2014, 2014, 2015] give headers at rows 0 and 2. The GONE branch hides a header
		// left on a recycled view. The previous row's yearName must not be null, because equals is
		// called on it.
		if (position == 0) {
			setYear(titleView, mModelBean.yearName);
		} else {
			String preYear = mModelsList.get(position - 1).yearName;
			String curYear = mModelBean.yearName;
			if (!preYear.equals(curYear)) {
				setYear(titleView, curYear);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}

		TextView nameView = (TextView) convertView.findViewById(R.id.name);
		nameView.setText(mModelBean.modelName);

		TextView companyPriceView = (TextView) convertView.findViewById(R.id.companyPrice);
		companyPriceView.setText(StringUtils.checkPrice(mModelBean.guidePrice));
		
		TextView fourSPriceView = (TextView) convertView.findViewById(R.id.fourSPrice);
		fourSPriceView.setText(mModelBean.getFourSPrice());
		
		return convertView;
	}
	private void setYear(LinearLayout titleView, String year) {
		titleView.setVisibility(View.VISIBLE);
		TextView yearView = (TextView) titleView.findViewById(R.id.year);
		// String.valueOf turns a null year into the text "null", and "款" is appended.
		yearView.setText(new StringBuilder(String.valueOf(year)).append("款").toString());
	}
	public void setData(List<Models> modelsList) {
		mModelsList = modelsList;
		notifyDataSetChanged();
	}

}
