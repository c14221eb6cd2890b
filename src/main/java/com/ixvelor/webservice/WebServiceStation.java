/*
 * Binds BaseWebService to the Station element type, so its list methods return Station objects
 * built by the caller's parser.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.intnet.Parameters;
import com.pelneren.tytraffic.util.Station;

import java.util.List;

public class WebServiceStation extends BaseWebService<Station> {

	public WebServiceStation(List<Parameters> params, String methodName,Context c) {
		super(params, methodName,c);
	}

}
