/*
 * Binds BaseWebService to the MonitoringPoints element type, so its list methods return
 * MonitoringPoints objects built by the caller's parser for the given method.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.entity.MonitoringPoints;
import com.ixvelor.intnet.Parameters;

import java.util.List;

public class WebService4MonitorPoints extends BaseWebService<MonitoringPoints> {

	public WebService4MonitorPoints(List<Parameters> params,String methodName,Context c) {
		super(params,methodName,c);
	}

}
