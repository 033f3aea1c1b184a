// Stand-in for the Baidu Map SDK 2.x MyLocationOverlay (SDK not available here): an overlay that keeps nothing.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
	}

	public void enableCompass() {
	}
}
