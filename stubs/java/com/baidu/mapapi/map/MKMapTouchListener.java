// Stand-in for the Baidu Map SDK 2.x MKMapTouchListener (SDK not available here).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface MKMapTouchListener {
	void onMapClick(GeoPoint pt);

	void onMapDoubleClick(GeoPoint pt);

	void onMapLongClick(GeoPoint pt);
}
