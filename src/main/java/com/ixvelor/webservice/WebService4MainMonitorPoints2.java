/*
 * Binds BaseWebService to the MainMonitoringPoints2 element type, so its list methods return
 * MainMonitoringPoints2 objects built by the caller's parser for the given method.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.entity.MainMonitoringPoints2;
import com.ixvelor.intnet.Parameters;

import java.util.List;

public class WebService4MainMonitorPoints2 extends BaseWebService<MainMonitoringPoints2> {

	public WebService4MainMonitorPoints2(List<Parameters> params,String methodName,Context c) {
		super(params,methodName,c);
	}

}
