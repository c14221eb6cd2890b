package com.ixvelor.entity;

import java.io.Serializable;

/**
 * 路况区域。id is the zone id; the monitor count is kept as a string, as in Buss. Serializable, so
 * it travels as the "area" extra.
 */
public class Area implements Serializable {

	/**
	 * Kept fixed so a serialized Area still reads back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	String id;
	String name;
	String areaId;
	/**
	 * Text as received; parse it before any arithmetic or numeric compare.
	 */
	String monitoringPointsCount;

	public Area() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getMonitoringPointsCount() {
		return monitoringPointsCount;
	}

	public void setMonitoringPointsCount(String monitoringPointsCount) {
		this.monitoringPointsCount = monitoringPointsCount;
	}
}
