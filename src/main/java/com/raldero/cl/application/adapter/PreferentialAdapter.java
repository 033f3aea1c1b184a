/*
 * Lists offers by title and creation time. Each title is drawn dark gray or black according to
 * ClApplication.isViewPreferential for the offer's newsid. Data arrives only through addData,
 * which appends and refreshes.
 */
package com.raldero.cl.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.base.ClApplication;
import com.raldero.cl.application.model.Preferential;

import java.util.List;

public class PreferentialAdapter extends BaseAdapter {

	private List<Preferential> mPreferentialList;
	
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	
	public PreferentialAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mPreferentialList == null ? 0 : mPreferentialList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPreferentialList == null ? null : mPreferentialList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.preferential_list_item_page, null);
		}
		
		Preferential mPreferential = mPreferentialList.get(position);
		TextView preferentialName = (TextView) convertView.findViewById(R.id.preferential_name);
		preferentialName.setText(mPreferential.getTitle());
		// The check runs on every bind, so a status change shows on the next refresh without
		// reloading data.
		preferentialName.setTextColor(ClApplication.isViewPreferential(mPreferential.newsid) ? mContext.getResources().getColor(R.color.gray_dark) : mContext.getResources().getColor(R.color.black));
		TextView preferentialTime = (TextView) convertView.findViewById(R.id.preferential_time);
		preferentialTime.setText(mPreferential.createtime);
		return convertView;
	}
	
	public void addData(List<Preferential> mPreferentials) {
		// The first call adopts the caller's list itself. Later calls append into that same
		// object, so the caller's first list grows too.
		if (mPreferentialList != null) {
			mPreferentialList.addAll(mPreferentials);
		} else {
			mPreferentialList = mPreferentials;
		}
		notifyDataSetChanged();
	}
}
