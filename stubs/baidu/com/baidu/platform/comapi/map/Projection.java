// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): turns points into pixels of a
// MapView; MapView gives a simple linear projection around its centre.
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {
	/** Pixel of the point in the view; fills out, or a new Point when out is null. */
	Point toPixels(GeoPoint point, Point out);

	float metersToEquatorPixels(float meters);
}
