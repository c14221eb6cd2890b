/*
 * Binds BaseWebService to the Login element type, so its list methods return Login objects built
 * by the caller's parser.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.intnet.Parameters;
import com.pelneren.tytraffic.util.Login;

import java.util.List;

public class WebServiceFlow extends BaseWebService<Login> {

	public WebServiceFlow(List<Parameters> params, String methodName,Context c) {
		super(params, methodName,c);
	}

}
