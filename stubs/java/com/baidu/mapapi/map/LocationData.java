// Stand-in for the Baidu Map SDK 2.x LocationData (SDK not available here): the fix shown by MyLocationOverlay.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
