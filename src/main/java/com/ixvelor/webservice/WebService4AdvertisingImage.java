/*
 * Binds BaseWebService to the AdvertisingImage element type, so its list methods return
 * AdvertisingImage objects built by the caller's parser.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.entity.AdvertisingImage;
import com.ixvelor.intnet.Parameters;

import java.util.List;

public class WebService4AdvertisingImage extends BaseWebService<AdvertisingImage> {

	public WebService4AdvertisingImage(List<Parameters> params, String methodName,Context c) {
		super(params, methodName,c);
	}

}
