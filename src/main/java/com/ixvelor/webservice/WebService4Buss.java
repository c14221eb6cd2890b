/*
 * Binds BaseWebService to the Buss element type; with method name getBussList it also stores
 * business monitor totals.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.entity.Buss;
import com.ixvelor.intnet.Parameters;

import java.util.List;

public class WebService4Buss extends BaseWebService<Buss> {

	public WebService4Buss(List<Parameters> params, String methodName,Context c) {
		super(params, methodName,c);
	}

}
