/*
 * Binds BaseWebService to the MainMonitoringPoints3 element type and declares a parserTagsToList
 * overload for JsonParser4MainMonitoringPoints3 arguments, which returns null without reading the
 * cache or calling the service.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.entity.MainMonitoringPoints3;
import com.ixvelor.intnet.Parameters;
import com.ixvelor.webservice.parser.JsonParser4MainMonitoringPoints3;

import java.util.List;

public class WebService4MainMonitorPoints3 extends BaseWebService<MainMonitoringPoints3> {
	public WebService4MainMonitorPoints3(List<Parameters> params,String methodName,Context c){
		super(params,methodName,c);
	}

	public List<MainMonitoringPoints3> parserTagsToList(
			JsonParser4MainMonitoringPoints3 jsonParser) {
		return null;
	}

}
