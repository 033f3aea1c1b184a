// Stand-in for the Baidu Search SDK 2.x (an online service, not available here): POI search filters the JSON list in the file named by system property baidu.poi.file by keyword and radius; driving search gives the straight route.
package com.baidu.mapapi.search;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private static final double EARTH_RADIUS = 6378137.0;

	private MKSearchListener listener;

	/**
	 * This stub ignores the manager and always returns true; it keeps only the listener.
	 */
	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/**
	 * The policy is ignored and 0 is returned, whereas the SDK applies it to later driving
	 * searches.
	 */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	public int poiSearchNearBy(String key, final GeoPoint center, int radius) {
		final MKSearchListener l = listener;
		ArrayList<MKPoiInfo> all = readPois();
		if (all == null) {
			post(new Runnable() {
				@Override
				public void run() {
					l.onGetPoiResult(null, 0, 100);
				}
			});
			return 0;
		}
		final ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (MKPoiInfo poi : all) {
			if ((poi.name.contains(key) || poi.address.contains(key)) && distance(center, poi.pt) <= radius) {
				found.add(poi);
			}
		}
		Collections.sort(found, new Comparator<MKPoiInfo>() {
			@Override
			public int compare(MKPoiInfo a, MKPoiInfo b) {
				return Double.compare(distance(center, a.pt), distance(center, b.pt));
			}
		});
		post(new Runnable() {
			@Override
			public void run() {
				l.onGetPoiResult(new MKPoiResult(found), 0, 0);
			}
		});
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKSearchListener l = listener;
		// Every route is one straight segment. A missing node or point gives a null result with
		// error 100.
		final MKDrivingRouteResult result = start == null || end == null || start.pt == null || end.pt == null ? null
				: new MKDrivingRouteResult(new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		post(new Runnable() {
			@Override
			public void run() {
				l.onGetDrivingRouteResult(result, result == null ? 100 : 0);
			}
		});
		return 0;
	}

	// POIs from the JSON file named by baidu.poi.file: [{"name","address","lat","lon"}], degrees; null if unset or unreadable.
	private static ArrayList<MKPoiInfo> readPois() {
		String path = System.getProperty("baidu.poi.file");
		if (path == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
			ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				MKPoiInfo poi = new MKPoiInfo();
				poi.name = o.optString("name");
				poi.address = o.optString("address");
				poi.pt = new GeoPoint((int) (o.getDouble("lat") * 1e6), (int) (o.getDouble("lon") * 1e6));
				pois.add(poi);
			}
			return pois;
		} catch (Exception e) {
			return null;
		}
	}

	// Haversine distance in metres (same earth radius as the app's StringUtils.DistanceOfTwoPoints).
	private static double distance(GeoPoint p, GeoPoint q) {
		double lat1 = Math.toRadians(p.getLatitudeE6() / 1e6), lat2 = Math.toRadians(q.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1, dLon = Math.toRadians((q.getLongitudeE6() - p.getLongitudeE6()) / 1e6);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
