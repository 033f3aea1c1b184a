// Stand-in for the Baidu Map SDK 2.x PoiOverlay (SDK not available here): keeps the POI list and one item per POI.
package com.baidu.mapapi.map;

import java.util.ArrayList;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;

public class PoiOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		pois = data;
		for (MKPoiInfo poi : data) {
			addItem(new OverlayItem(poi.pt, poi.name, poi.address));
		}
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}
}
