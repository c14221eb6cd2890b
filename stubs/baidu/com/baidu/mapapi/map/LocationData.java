// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): the position MyLocationOverlay shows,
// in degrees.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float direction;
}
