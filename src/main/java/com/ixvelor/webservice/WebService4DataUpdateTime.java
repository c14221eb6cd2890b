/*
 * Binds BaseWebService to the UpdataTime element type, so its list methods return UpdataTime
 * objects built by the caller's parser for the given method.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.intnet.Parameters;
import com.pelneren.tytraffic.util.UpdataTime;

import java.util.List;

public class WebService4DataUpdateTime extends BaseWebService<UpdataTime> {

	public WebService4DataUpdateTime(List<Parameters> params, String methodName,
			Context c) {
		super(params, methodName, c);
	}

}
