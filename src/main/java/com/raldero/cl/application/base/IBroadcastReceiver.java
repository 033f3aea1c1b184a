/*
 * Contract for a page to receive one in-app broadcast through onReceive.
 */
package com.raldero.cl.application.base;

import android.content.Context;
import android.content.Intent;

/**
 * 当前页面接收应用内广播
 */
public interface IBroadcastReceiver {
	public void onReceive(Context context, Intent intent);
}
