/*
 * Binds BaseWebService to the City element type, so its list methods return City objects built by
 * the caller's parser.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.intnet.Parameters;
import com.pelneren.tytraffic.util.City;

import java.util.List;

public class WebServiceCity extends BaseWebService<City> {

	public WebServiceCity(List<Parameters> params, String methodName, Context c) {
		super(params, methodName, c);
	}

}
