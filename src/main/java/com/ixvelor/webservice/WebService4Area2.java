/*
 * Binds BaseWebService to the Area2 element type, so its list methods return Area2 objects built
 * by the caller's parser.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.entity.Area2;
import com.ixvelor.intnet.Parameters;

import java.util.List;

public class WebService4Area2 extends BaseWebService<Area2> {

	public WebService4Area2(List<Parameters> params, String methodName, Context c) {
		super(params, methodName,c);
	}

}
