/*
 * Holds one record's id, name, area id and monitor count, all as strings, filled either by the
 * four-argument constructor or by the empty constructor and the setters; it is Serializable so an
 * instance can be written out whole.
 */
package com.ixvelor.entity;

import java.io.Serializable;

public class Buss implements Serializable{
	
	/**
	 * A fixed version number lets serialized instances be read back while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	String bussId;
	String bussName;
	String areaId;
	/**
	 * The count is text, so callers must parse it before doing arithmetic.
	 */
	String bussMonitorCount;
	public Buss(String bussId, String bussName, String areaId,
			String bussMonitorCount) {
		super();
		this.bussId = bussId;
		this.bussName = bussName;
		this.areaId = areaId;
		this.bussMonitorCount = bussMonitorCount;
	}
	public Buss() {
		super();
	}
	public String getBussId() {
		return bussId;
	}
	public void setBussId(String bussId) {
		this.bussId = bussId;
	}
	public String getBussName() {
		return bussName;
	}
	public void setBussName(String bussName) {
		this.bussName = bussName;
	}
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getBussMonitorCount() {
		return bussMonitorCount;
	}
	public void setBussMonitorCount(String bussMonitorCount) {
		this.bussMonitorCount = bussMonitorCount;
	}
	
	
}
