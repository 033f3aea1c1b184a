/*
 * Shows nearby POI results with name, distance from a fixed location, and address, and sends taps
 * to a caller-supplied listener. The location and listener are fixed at construction. setDatas
 * replaces the whole list and refreshes.
 */
package com.raldero.cl.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.search.MKPoiInfo;
import com.raldero.cl.R;
import com.raldero.cl.util.StringUtils;

import java.util.ArrayList;

public class PoiListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<MKPoiInfo> mDatas;
	private LocationData mLocationData;
	private View.OnClickListener loadRouteListener;
	
	
	public PoiListAdapter(Context mContext,LocationData mLocationData,View.OnClickListener loadRouteListener) {
		this.inflater = LayoutInflater.from(mContext);
		this.mLocationData = mLocationData;
		this.loadRouteListener = loadRouteListener;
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MKPoiInfo mMKPoiInfo = (MKPoiInfo) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.poi_list_item, null);
		}
		
		TextView poiName = (TextView) convertView.findViewById(R.id.poi_list_item_name);
		poiName.setText(mMKPoiInfo.name);
		
		TextView poiDistance = (TextView) convertView.findViewById(R.id.poi_list_item_distance);
		// POI coordinates are integers in millionths of a degree and are divided by 1e6 to get
		// degrees, so 39915000 becomes 39.915. The distance is printed unrounded.
		double distance = StringUtils.DistanceOfTwoPoints(mLocationData.latitude, mLocationData.longitude, mMKPoiInfo.pt.getLatitudeE6()/1e6, mMKPoiInfo.pt.getLongitudeE6()/1e6);
		poiDistance.setText(new StringBuilder(String.valueOf(distance)).append("米").toString());
		
		TextView poiAddress = (TextView) convertView.findViewById(R.id.poi_list_item_address);
		poiAddress.setText("地址:"+mMKPoiInfo.address);
		
		View poiRoute = convertView.findViewById(R.id.poi_list_item_btn);
		// The route button and the whole row carry the same POI as tag and share one listener. The
		// listener must read getTag() to find the tapped POI and cannot tell the two sources apart
		// by tag alone.
		poiRoute.setTag(mMKPoiInfo);
		poiRoute.setOnClickListener(loadRouteListener);
		
		convertView.setTag(mMKPoiInfo);
		convertView.setOnClickListener(loadRouteListener);
		return convertView;
	}
	
	public void setDatas(ArrayList<MKPoiInfo> mDatas) {
		// Keeps the caller's list reference; with null, the count is 0.
		this.mDatas = mDatas;
		notifyDataSetChanged();
	}
}
