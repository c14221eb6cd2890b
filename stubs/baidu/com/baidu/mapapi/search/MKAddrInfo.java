// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): a reverse geocode's answer: the point
// asked, its address and the places around it.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
	public ArrayList<MKPoiInfo> poiList;
}
