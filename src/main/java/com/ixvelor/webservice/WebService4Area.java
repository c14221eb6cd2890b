/*
 * Binds BaseWebService to the Area element type; with method name getAreaList it also stores area
 * monitor totals.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.entity.Area;
import com.ixvelor.intnet.Parameters;

import java.util.List;

public class WebService4Area extends BaseWebService<Area> {

	public WebService4Area(List<Parameters> params, String methodName, Context c) {
		super(params, methodName, c);
	}

}
