// Part of a plain stand-in for the Baidu location SDK (stubs/baidu): one fix, in degrees. The
// stand-in gives the host's fix as it is (no bd09ll conversion); the city is the nearest known
// place's, when the option asks for an address.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float direction;
	private final String city;

	BDLocation(double latitude, double longitude, float direction, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.direction = direction;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Bearing in degrees. */
	public float getDirection() {
		return direction;
	}

	public String getCity() {
		return city;
	}
}
