/*
 * Binds BaseWebService to the Area3 element type, so its list methods return Area3 objects built
 * by the caller's parser.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.entity.Area3;
import com.ixvelor.intnet.Parameters;

import java.util.List;

public class WebService4Area3 extends BaseWebService<Area3> {

	public WebService4Area3(List<Parameters> params, String methodName, Context c) {
		super(params, methodName,c);
	}

}
