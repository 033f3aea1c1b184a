// Stand-in for the Baidu Location SDK BDLocationListener (SDK not available here).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
