/*
 * Shows apps with an icon loaded from iconSrc, a name and an introduction, caching child views in
 * a ViewHolder stored as the row's tag. addData appends to the existing list, or adopts the given
 * list on the first call, and then refreshes the view. getItemId returns 0 for every row.
 */
package com.raldero.cl.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.cl.R;
import com.raldero.cl.application.model.HotApp;
import com.raldero.cl.engine.render.image.SmartImageView;
import com.raldero.cl.util.StringUtils;

import java.util.List;

public class HotAppAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HotApp> mDatas;
	
	public HotAppAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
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
		HotApp temp = (HotApp) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.hot_app_item, null);
			holder.img = (SmartImageView) convertView.findViewById(R.id.hot_item_icon);
			holder.title = (TextView) convertView.findViewById(R.id.hot_item_name);
			holder.info = (TextView) convertView.findViewById(R.id.hot_item_introduction);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// logo_border is passed for both drawable arguments of setImageUrl.
		holder.img.setImageUrl(temp.iconSrc,R.drawable.logo_border,R.drawable.logo_border);
		holder.title.setText(temp.name);
		holder.info.setText(temp.introduction);
		return convertView;
	}
	
	public void addData(List<HotApp> temp){
		if (mDatas != null) {
			// Later calls add into the list adopted on the first call, so the caller's original
			// list grows too.
			mDatas.addAll(temp);
		}else{
			mDatas = temp;
		}
		notifyDataSetChanged();
	}

	/**
	 * Holds the three child views so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
		public SmartImageView img;
		public TextView title;
		public TextView info;
	}
}
