// Part of a plain stand-in for the Baidu location SDK (stubs/baidu): a LocationClient's settings. The
// stand-in uses the scan span and whether an address is wanted; the rest is kept only.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mode;
	String coorType;
	/** Milliseconds between fixes; under 1000, one fix a start or request. */
	int scanSpan;
	String prodName;
	boolean needAddress;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
