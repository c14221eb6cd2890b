// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): one page of a POI search's places.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> pois;
	private final int pageIndex;
	private final int numPages;

	MKPoiResult(ArrayList<MKPoiInfo> pois, int pageIndex, int numPages) {
		this.pois = pois;
		this.pageIndex = pageIndex;
		this.numPages = numPages;
	}

	/** The places of this page. */
	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}

	/** This page's index, from 0. */
	public int getPageIndex() {
		return pageIndex;
	}

	public int getNumPages() {
		return numPages;
	}
}
