/*
 * Binds BaseWebService to the MonitoringPoints2 element type, so its list methods return
 * MonitoringPoints2 objects built by the caller's parser for the given method.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.entity.MonitoringPoints2;
import com.ixvelor.intnet.Parameters;

import java.util.List;

public class WebService4MonitorPoints2 extends
		BaseWebService<MonitoringPoints2> {

	public WebService4MonitorPoints2(List<Parameters> params, String methodName,
			Context c) {
		super(params, methodName,c);
	}

}
