// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): one step of an MKRoute.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKStep {
	private final GeoPoint point;

	MKStep(GeoPoint point) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
