// Stand-in for the Baidu Map SDK 2.x OverlayItem (SDK not available here): a marked point.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public void setMarker(Drawable marker) {
	}

	public GeoPoint getPoint() {
		return point;
	}
}
