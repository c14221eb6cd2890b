package com.ixvelor.entity;

/**
 * 停车场点: the fields of MonitoringPoints2 and the lot's capacity, parked count, telephone and
 * area, as JsonParser4MonitorPoints3 and JsonParser4MainMonitoringPoints3 fill them.
 */
public class MonitoringPoints3 extends MonitoringPoints2 {

	/**
	 * Capacity and parked count stay strings as sent; parse both before comparing them.
	 */
	String total;
	String parked;
	String telphone;
	String areaId;

	public void setTotal(String total) {
		this.total = total;
	}

	public void setParked(String parked) {
		this.parked = parked;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
}
