package com.pelneren.tytraffic.util;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 停车场。level: "1" 满, "2" 紧张, "3" 空闲。x 为纬度, y 为经度, as StationAndBerthUtil reads them.
 */
public class Berth {

	String name;
	String add;
	String level;
	String type;
	float x;
	float y;

	public Berth() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdd() {
		return add;
	}

	public void setAdd(String add) {
		this.add = add;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
	 * Degrees to integer microdegrees, latitude from x and longitude from y.
	 */
	public GeoPoint getLocation() {
		// E.g. x 30.25, y 120.125 gives GeoPoint(30250000, 120125000); the cast truncates, and a
		// float keeps about seven digits, so the last microdegrees can differ from the text.
		return new GeoPoint((int) (x * 1e6), (int) (y * 1e6));
	}
}
