// Stand-in for the Baidu Search SDK 2.x MKPlanNode (SDK not available here): a route end.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public GeoPoint pt;
}
