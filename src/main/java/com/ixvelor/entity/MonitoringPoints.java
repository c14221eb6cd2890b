package com.ixvelor.entity;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.Serializable;

/**
 * 监控点(摄像头)。x 为纬度, y 为经度; status 0 为在线。Serializable, so a route can carry its points
 * in an Intent.
 */
public class MonitoringPoints implements Serializable {

	/**
	 * Kept fixed so serialized points still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	String id;
	String name;
	String puId;
	int status;
	float x;
	float y;
	String wap;

	public MonitoringPoints() {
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

	public String getPuId() {
		return puId;
	}

	public void setPuId(String puId) {
		this.puId = puId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	/**
	 * The share link of the video; DataBaseHelper.insertList stores it as column "link".
	 */
	public String getWap() {
		return wap;
	}

	public void setWap(String wap) {
		this.wap = wap;
	}

	/**
	 * Degrees to integer microdegrees, latitude from x and longitude from y.
	 */
	public GeoPoint getLocation() {
		// E.g. x 30.2382 gives 30238200. The cast truncates toward zero, and a float keeps only
		// about seven significant digits.
		return new GeoPoint((int) (x * 1e6), (int) (y * 1e6));
	}
}
