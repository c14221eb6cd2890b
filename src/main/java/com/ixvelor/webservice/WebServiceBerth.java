/*
 * Binds BaseWebService to the Berth element type, so its list methods return Berth objects built
 * by the caller's parser for the given method.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.intnet.Parameters;
import com.pelneren.tytraffic.util.Berth;

import java.util.List;

/**
 * 返回结果是泊位信息
 */
public class WebServiceBerth extends BaseWebService<Berth> {

	public WebServiceBerth(List<Parameters> params, String methodName,Context c) {
		super(params, methodName,c);
	}


}
