// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): moves and zooms its MapView, at
// once (there is no animation).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point);
	}

	public void animateTo(GeoPoint point) {
		mapView.moveTo(point);
	}

	public void setZoom(float level) {
		mapView.zoomTo(level);
	}
}
