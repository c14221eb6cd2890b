/*
 * Binds BaseWebService to the MainMonitoringPoints element type, so its list methods return
 * MainMonitoringPoints objects built by the caller's parser for the given method.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.entity.MainMonitoringPoints;
import com.ixvelor.intnet.Parameters;

import java.util.List;

public class WebService4MainMonitorPoints extends BaseWebService<MainMonitoringPoints> {

	public WebService4MainMonitorPoints(List<Parameters> params,String methodName,Context c) {
		super(params,methodName,c);
	}

}
