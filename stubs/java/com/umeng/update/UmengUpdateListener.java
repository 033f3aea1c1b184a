// Stand-in for Umeng update's result listener (type only).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int statusCode, UpdateResponse response);
}
