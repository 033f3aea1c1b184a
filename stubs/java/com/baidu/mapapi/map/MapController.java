// Stand-in for the Baidu Map SDK 2.x MapController (SDK not available here): sets its MapView's zoom (3..19) and centre.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(float zoom) {
		mapView.zoom = Math.max(3, Math.min(19, zoom));
		mapView.invalidate();
	}

	public void enableClick(boolean enable) {
	}

	public void animateTo(GeoPoint pt) {
		setCenter(pt);
	}

	public void setCenter(GeoPoint pt) {
		mapView.center = pt;
		mapView.invalidate();
	}
}
