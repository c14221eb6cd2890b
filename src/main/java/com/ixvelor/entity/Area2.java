package com.ixvelor.entity;

/**
 * An Area read by JsonParser4Area2, which names the count setter with a 2.
 */
public class Area2 extends Area {

	private static final long serialVersionUID = 1L;

	/**
	 * Same as setMonitoringPointsCount; only the name differs.
	 */
	public void setMonitoringPointsCount2(String monitoringPointsCount) {
		setMonitoringPointsCount(monitoringPointsCount);
	}
}
