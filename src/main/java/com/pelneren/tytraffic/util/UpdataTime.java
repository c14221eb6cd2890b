/*
 * Carries a city id and three update-time strings between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel use the same order, CityId, AreaUpdateTime, BussUpdateTime
 * and then AllVideoUpdateTime, and must change together, because Parcel values are read back by
 * position.
 */
package com.pelneren.tytraffic.util;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdataTime implements Parcelable{
	/**
	 * A fixed label exposed through getTag; nothing else in the class reads it.
	 */
	public final static String TAG="updatatime";
	private String CityId;
	private String AreaUpdateTime;
	private String BussUpdateTime;
	private String AllVideoUpdateTime;
	
	public UpdataTime(Parcel in) {
		setCityId(in.readString());
		setAreaUpdateTime(in.readString());
		setBussUpdateTime(in.readString());
		setAllVideoUpdateTime(in.readString());
	}

	public UpdataTime() {
	}

	public String getCityId() {
		return CityId;
	}
	public void setCityId(String cityId) {
		CityId = cityId;
	}
	public String getAreaUpdateTime() {
		return AreaUpdateTime;
	}
	public void setAreaUpdateTime(String areaUpdateTime) {
		AreaUpdateTime = areaUpdateTime;
	}
	public String getBussUpdateTime() {
		return BussUpdateTime;
	}
	public void setBussUpdateTime(String bussUpdateTime) {
		BussUpdateTime = bussUpdateTime;
	}

	public String getAllVideoUpdateTime() {
		return AllVideoUpdateTime;
	}
	public void setAllVideoUpdateTime(String allVideoUpdateTime) {
		AllVideoUpdateTime = allVideoUpdateTime;
	}
	public static String getTag() {
		return TAG;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(CityId);
		out.writeString(AreaUpdateTime);
		out.writeString(BussUpdateTime);
		out.writeString(AllVideoUpdateTime);
	}
	/**
	 * Returns the CREATOR field itself.
	 */
	public static Parcelable.Creator<UpdataTime> getCreator() {
		return CREATOR;
	}
	/**
	 * Android finds this field by the name CREATOR when unparcelling, so it must stay public and
	 * static and keep that name.
	 */
	public static final Parcelable.Creator<UpdataTime> CREATOR = new Parcelable.Creator<UpdataTime>() {

		public UpdataTime createFromParcel(Parcel in) {
			return new UpdataTime(in);
		}

		public UpdataTime[] newArray(int size) {
			return new UpdataTime[size];
		}
	};

}
