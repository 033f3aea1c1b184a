// Stand-in for the Baidu Search SDK 2.x MKPoiInfo (SDK not available here): one point of interest.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public String address;
	public GeoPoint pt;
}
