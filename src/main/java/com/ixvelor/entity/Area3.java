package com.ixvelor.entity;

/**
 * An Area read by JsonParser4Area3, which names the count setter with a 3.
 */
public class Area3 extends Area {

	private static final long serialVersionUID = 1L;

	/**
	 * Same as setMonitoringPointsCount; only the name differs.
	 */
	public void setMonitoringPointsCount3(String monitoringPointsCount) {
		setMonitoringPointsCount(monitoringPointsCount);
	}
}
