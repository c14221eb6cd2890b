/*
 * Holds a station's name, address, two coordinate strings, a code and a status, passes them
 * between components as a Parcelable, and turns the coordinates into a GeoPoint for map use.
 * Parcel reading and writing share one fixed order, add first and then name, so both sides must
 * change together. Getters and setters are the only other access to the fields.
 */
package com.pelneren.tytraffic.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 加油站/停车场（以下简称库点对象，英文统一表示为Station）
 * 
 */

public class Station implements Parcelable {

	private String name;// 名称
	private String add;// 地址
	private String Lan;// 纬度lan
	private String Lng;// 经度lng库点对象
	private String OilId;// oilid为加油站--加油站编码
	private String Status;// station--为数据库中的表名

	public Station(Parcel in) {
		setAdd(in.readString());
		setName(in.readString());
		setLan(in.readString());
		setLng(in.readString());
		setOilId(in.readString());
		setStatus(in.readString());
	}

	public Station() {
		super();
	}

	/**
	 * Leaves OilId and Status null; set them through their setters when they are needed.
	 */
	public Station(String name, String add, String lan, String lng) {
		super();
		this.name = name;
		this.add = add;
		Lan = lan;
		Lng = lng;
	}

	/**
	 * Returns the same object as the CREATOR field.
	 */
	public static Parcelable.Creator<Station> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 写入顺序须与 Station(Parcel) 的读取顺序一致
		dest.writeString(add);
		dest.writeString(name);
		dest.writeString(Lan);
		dest.writeString(Lng);
		dest.writeString(OilId);
		dest.writeString(Status);

	}

	/**
	 * Android locates this field by the name CREATOR when unparcelling, so it must stay public and
	 * static and keep that name.
	 */
	public static final Parcelable.Creator<Station> CREATOR = new Parcelable.Creator<Station>() {

		@Override
		public Station createFromParcel(Parcel source) {
			return new Station(source);
		}

		@Override
		public Station[] newArray(int size) {
			return new Station[size];
		}

	};

	public String getName() {
		return name;
	}

	public void setName(String sname) {
		this.name = sname;
	}

	public String getAdd() {
		return add;
	}

	public void setAdd(String add) {
		this.add = add;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getOilId() {
		return OilId;
	}

	public String getLan() {
		return Lan;
	}

	public void setLan(String lan) {
		Lan = lan;
	}

	public String getLng() {
		return Lng;
	}

	public void setLng(String lng) {
		Lng = lng;
	}

	public void setOilId(String oilId) {
		OilId = oilId;
	}

	/**
	 * 获取GeoPoint
	 */
	public GeoPoint getLocation() {
		// Parses both strings and scales them by one million into integers, e.g. "30.5" and
		// "114.25" become 30500000 and 114250000; Lan goes in first and Lng second, and a null or
		// non-numeric string makes Float.valueOf throw.
		return new GeoPoint((int) (Float.valueOf(Lan) * 1e6),
				(int) (Float.valueOf(Lng) * 1e6));
	}

	@Override
	public String toString() {
		return "name ===" + name + " , add === " + add + " , lan === " + Lan
				+ " , lng === " + Lng;
	}
}
