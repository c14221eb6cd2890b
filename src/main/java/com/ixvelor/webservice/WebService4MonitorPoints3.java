/*
 * Binds BaseWebService to the MonitoringPoints3 element type, so its list methods return
 * MonitoringPoints3 objects built by the caller's parser for the given method.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.entity.MonitoringPoints3;
import com.ixvelor.intnet.Parameters;

import java.util.List;

public class WebService4MonitorPoints3 extends
		BaseWebService<MonitoringPoints3> {

	public WebService4MonitorPoints3(List<Parameters> params, String methodName,Context c) {
		super(params, methodName,c);
	}

}
