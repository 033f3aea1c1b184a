// Stand-in for the Baidu Location SDK LocationClient (a device, not available here): the fix is read from system property baidu.location ("lat,lon,radius,direction,city,address").
package com.baidu.location;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public boolean isStarted() {
		return started;
	}

	// 0: a fix will be posted to the listeners; 1: the client is not started.
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BDLocation fix = readFix();
				if (fix == null) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
		});
		return 0;
	}

	// The fix in system property baidu.location, "lat,lon,radius,direction,city,address"; null if unset or malformed.
	private static BDLocation readFix() {
		String value = System.getProperty("baidu.location");
		if (value == null) {
			return null;
		}
		String[] f = value.split(",", 6);
		if (f.length != 6) {
			return null;
		}
		try {
			return new BDLocation(Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()), Float.parseFloat(f[2].trim()),
					Float.parseFloat(f[3].trim()), f[4], f[5]);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
