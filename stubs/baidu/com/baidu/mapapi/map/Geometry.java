// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): the shape of a Graphic; only a circle
// is used.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
	private GeoPoint center;
	private int radius;

	/** A circle of radius metres around center. */
	public void setCircle(GeoPoint center, int radius) {
		this.center = center;
		this.radius = radius;
	}
}
