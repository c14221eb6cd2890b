// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): the search. It answers from the
// places of places.txt (see Places) and computes straight-line driving routes; each answer goes to
// the listener on the main thread, error 0 on success and NOT_FOUND when nothing is found.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MKSearch {
	private static final int NOT_FOUND = 100;
	private static final int PAGE_CAPACITY = 10;
	/** How far around a reverse-geocoded point its poiList reaches, in metres. */
	private static final double AROUND_RADIUS = 1000;
	/** The poiList's longest length. */
	private static final int AROUND_MAX = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	/** The places the last POI search found, paged by goToPoiPage. */
	private List<MKPoiInfo> found;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** The stand-in's only route is the straight line, so the policy changes nothing. */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	/** The places of the city (a trailing 市 aside) whose name or address holds key; page 0 is sent. */
	public int poiSearchInCity(String city, String key) {
		found = new ArrayList<MKPoiInfo>();
		for (MKPoiInfo p : Places.all()) {
			if (city != null && key != null && cityName(p.city).equals(cityName(city))
					&& (p.name.contains(key) || p.address.contains(key)))
				found.add(p);
		}
		return goToPoiPage(0) ? 0 : -1;
	}

	/** Sends page index of the last POI search; a page outside it is not found. */
	public boolean goToPoiPage(int index) {
		if (found == null)
			return false;
		int pages = (found.size() + PAGE_CAPACITY - 1) / PAGE_CAPACITY;
		final MKPoiResult result = index < 0 || index >= pages ? null
				: new MKPoiResult(new ArrayList<MKPoiInfo>(found.subList(index * PAGE_CAPACITY,
						Math.min(found.size(), (index + 1) * PAGE_CAPACITY))), index, pages);
		handler.post(() -> listener.onGetPoiResult(result, 0, result == null ? NOT_FOUND : 0));
		return true;
	}

	/**
	 * The nearest place's address, and the places within AROUND_RADIUS as poiList; not found when
	 * no place is near.
	 */
	public int reverseGeocode(GeoPoint point) {
		MKPoiInfo nearest = Places.nearest(point);
		MKAddrInfo info = null;
		if (nearest != null) {
			info = new MKAddrInfo();
			info.geoPt = point;
			info.strAddr = nearest.address;
			List<MKPoiInfo> around = Places.around(point, AROUND_RADIUS);
			info.poiList = new ArrayList<MKPoiInfo>(around.subList(0, Math.min(AROUND_MAX, around.size())));
		}
		final MKAddrInfo result = info;
		handler.post(() -> listener.onGetAddrResult(result, result == null ? NOT_FOUND : 0));
		return 0;
	}

	/** One plan of one straight-line route from start.pt to end.pt; the cities are not needed. */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKDrivingRouteResult result = start == null || end == null || start.pt == null
				|| end.pt == null ? null
				: new MKDrivingRouteResult(new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		handler.post(() -> listener.onGetDrivingRouteResult(result, result == null ? NOT_FOUND : 0));
		return 0;
	}

	private static String cityName(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}
}
