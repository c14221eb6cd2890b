/*
 * Binds BaseWebService to the User element type, so its list methods return User objects built by
 * the caller's parser.
 */
package com.ixvelor.webservice;

import android.content.Context;

import com.ixvelor.entity.User;
import com.ixvelor.intnet.Parameters;

import java.util.List;

public class WebService4User extends BaseWebService<User> {

	public WebService4User(List<Parameters> params, String methodName,Context c) {
		super(params, methodName, c);
	}

}
