// Stand-in for the Baidu Search SDK 2.x MKDrivingRouteResult (SDK not available here): one plan.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
	private final MKRoutePlan[] plans;

	MKDrivingRouteResult(MKRoutePlan plan) {
		this.plans = new MKRoutePlan[] { plan };
	}

	public MKRoutePlan getPlan(int index) {
		return plans[index];
	}
}
