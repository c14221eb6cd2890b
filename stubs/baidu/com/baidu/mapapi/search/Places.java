// Part of a plain stand-in for the Baidu map SDK (stubs/baidu), and no SDK class: the places the
// stand-in's search answers from, read once from places.txt beside this file (one place a line:
// name|address|city|latitude|longitude in degrees; lines starting with # are comments).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class Places {
	/** Farthest a place may lie from a point to give that point its address or city, in metres. */
	private static final double NEAR_LIMIT = 50000;
	private static final double EARTH_RADIUS = 6371000;

	private static List<MKPoiInfo> places;

	private Places() {
	}

	static synchronized List<MKPoiInfo> all() {
		if (places == null) {
			List<MKPoiInfo> list = new ArrayList<MKPoiInfo>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					Places.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					if (line.trim().isEmpty() || line.startsWith("#"))
						continue;
					String[] f = line.split("\\|");
					MKPoiInfo p = new MKPoiInfo();
					p.name = f[0];
					p.address = f[1];
					p.city = f[2];
					p.pt = new GeoPoint((int) Math.round(Double.parseDouble(f[3]) * 1e6),
							(int) Math.round(Double.parseDouble(f[4]) * 1e6));
					list.add(p);
				}
			} catch (IOException e) {
				throw new IllegalStateException("places.txt unreadable", e);
			}
			places = list;
		}
		return places;
	}

	/** The place nearest to point, or null when none lies within NEAR_LIMIT. */
	public static MKPoiInfo nearest(GeoPoint point) {
		List<MKPoiInfo> near = around(point, NEAR_LIMIT);
		return near.isEmpty() ? null : near.get(0);
	}

	/** The places within radius metres of point, nearest first. */
	static List<MKPoiInfo> around(final GeoPoint point, double radius) {
		List<MKPoiInfo> near = new ArrayList<MKPoiInfo>();
		for (MKPoiInfo p : all())
			if (distance(point, p.pt) <= radius)
				near.add(p);
		near.sort(Comparator.comparingDouble(p -> distance(point, p.pt)));
		return near;
	}

	/** Great-circle distance in metres. */
	static double distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}
}
