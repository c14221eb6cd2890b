// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): the "my location" layer; it keeps the
// position it is given and draws nothing.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}
}
