// Stand-in for the Baidu Search SDK 2.x MKRoutePlan (SDK not available here): a plan of one route.
package com.baidu.mapapi.search;

public class MKRoutePlan {
	private final MKRoute[] routes;

	MKRoutePlan(MKRoute route) {
		this.routes = new MKRoute[] { route };
	}

	public MKRoute getRoute(int index) {
		return routes[index];
	}
}
