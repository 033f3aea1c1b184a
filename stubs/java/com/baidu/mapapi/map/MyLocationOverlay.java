// Stand-in for the Baidu Map SDK 2.x MyLocationOverlay (SDK not available here): keeps the LocationData it shows.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	private LocationData data;
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
		compass = true;
	}
}
