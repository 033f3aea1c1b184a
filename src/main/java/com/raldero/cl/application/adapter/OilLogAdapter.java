/*
 * Lists fuel log entries taken from OilManager.getOilQueue, showing the fill-up time, the mileage
 * in 公里 and the litres. In editing mode each row shows a delete button tagged with its Oil entry;
 * the click goes to the listener given by the caller. Calling notifyDataSetChanged after changing
 * the queue re-reads it from OilManager. updateIsEditing only redraws.
 */
package com.raldero.cl.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.manager.OilManager;
import com.raldero.cl.application.model.Oil;
import com.raldero.cl.util.StringUtils;

import java.util.List;

public class OilLogAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Oil> mDatas;
	private boolean isEditing = false;
	/**
	 * Supplied by the caller, who reads the Oil entry from the clicked button's tag.
	 */
	private View.OnClickListener mDelClickListener;

	public OilLogAdapter(Context mContext, View.OnClickListener mDelClickListener) {
		inflater = LayoutInflater.from(mContext);
		this.mDelClickListener  = mDelClickListener;
		mDatas = OilManager.getOilQueue();
	}

	@Override
	public int getCount() {
		return StringUtils.isEmpty(mDatas) ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return StringUtils.isEmpty(mDatas) ? null : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Oil temp = (Oil) getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.oil_list_item, null);
		}
		TextView mOilCreateTime = (TextView) convertView.findViewById(R.id.oil_createTime);
		mOilCreateTime.setText("加油时间:" + temp.createTime);
		TextView mOilMileage = (TextView) convertView.findViewById(R.id.oil_mileage);
		mOilMileage.setText(new StringBuilder().append(temp.mileage + "").append("公里").toString());
		TextView mOilLiter = (TextView) convertView.findViewById(R.id.oil_liter);
		mOilLiter.setText(new StringBuilder().append(temp.liter + "").append("升").toString());

		View delBtn = convertView.findViewById(R.id.del_btn);
		// Tag and listener are set on every bind, because a recycled row may hold a different
		// entry.
		delBtn.setTag(temp);
		delBtn.setOnClickListener(mDelClickListener);
		delBtn.setVisibility(isEditing ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-fetches the queue so removals or additions made through OilManager are shown.
		mDatas = OilManager.getOilQueue();
		super.notifyDataSetChanged();
	}
	
	public void updateIsEditing(boolean isEditing){
		this.isEditing = isEditing;
		// notifyDataSetInvalidated does not pass through the overridden notifyDataSetChanged, so
		// the queue is not reloaded here.
		notifyDataSetInvalidated();
	}
}
