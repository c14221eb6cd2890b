package com.ixvelor.entity;

/**
 * 加油站点, as JsonParser4MonitorPoints2 and JsonParser4MainMonitoringPoints2 fill it; x is the
 * latitude, y the longitude.
 */
public class MonitoringPoints2 {

	String id;
	String name;
	String address;
	int status;
	/**
	 * Float degrees: near 120 the step between values is about 8e-6 degrees, under a metre.
	 */
	float x;
	float y;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
