/*
 * Binds BaseWebService to the AdPicture element type, so its list methods return AdPicture objects
 * built by the caller's parser.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.intnet.Parameters;
import com.pelneren.tytraffic.util.AdPicture;

import java.util.List;

public class WebService4AdPicture extends BaseWebService<AdPicture> {

	public WebService4AdPicture(List<Parameters> params, String method,
			Context c) {
		super(params, method, c);
	}

}
