package com.pelneren.tytraffic.loacation;

/**
 * Distances on the earth, taken as a sphere, in metres and degrees.
 */
public class GographyUtil {

	private static final double EARTH_RADIUS = 6378137;

	/**
	 * The box around a centre that holds every point within metres of it:
	 * {minLat, minLng, maxLat, maxLng}.
	 */
	public static double[] getAround(double lat, double lng, int metres) {
		// 1000 m gives dLat = 1000 / 6378137 rad, which is about 0.00898°.
		double dLat = Math.toDegrees(metres / EARTH_RADIUS);
		// A degree of longitude shrinks with cos(lat). At lat 30°, 1000 m gives dLng ≈ 0.0104°.
		// Near the poles cos goes to 0 and dLng grows without bound.
		double dLng = dLat / Math.cos(Math.toRadians(lat));
		return new double[] { lat - dLat, lng - dLng, lat + dLat, lng + dLng };
	}

	/**
	 * The great-circle distance in metres between two points, longitude first (haversine).
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
	}
}
