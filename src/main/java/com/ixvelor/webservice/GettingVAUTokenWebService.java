/*
 * Fixes the service method name to getVAUToken and parses its reply into a list of String values.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.intnet.Parameters;

import java.util.List;

public class GettingVAUTokenWebService extends BaseWebService<String> {

	public GettingVAUTokenWebService(List<Parameters> params, Context c) {
		super(params, "getVAUToken", c);
	}

}
