// Stand-in for the Baidu Map SDK 2.x engine manager (SDK not available here): created by the Application and handed to MKSearch.init; holds nothing.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}
}
