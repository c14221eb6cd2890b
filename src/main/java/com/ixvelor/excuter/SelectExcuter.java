/*
 * Reads the response stream as UTF-8 and copies resCode and resObject from the JSON object into a
 * SelectResponse; text that is not a JSON object yields null.
 */
package com.ixvelor.excuter;

import com.ixvelor.response.SelectResponse;
import com.pelneren.task.executer.ExecuterListener;
import com.pelneren.task.executer.NetExecuter;
import com.pelneren.tytraffic.util.StringHelper;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectExcuter extends NetExecuter {
	public SelectExcuter(String url, int action, String postData, ExecuterListener l) {
		super(url, action, postData, l);
	}

	@Override
	public Object analyseData(InputStream instream) throws IOException {
		String result = StringHelper.toString(instream, "utf-8");
		SelectResponse response = null;
		try {
			JSONObject object = new JSONObject(result);
			response = new SelectResponse();
			// A missing or non-numeric resCode becomes 0.
			response.setResponseCode(object.optInt("resCode"));
			// The resObject is kept as its string form, and when it is absent it becomes an empty
			// string.
			String responseData =  object.optString("resObject");
			response.setResponseData(responseData);
			
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse error, null is returned instead of a partial response.
			response = null;
		}
		return response;
	}
}
