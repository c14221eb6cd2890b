package com.ixvelor.excuter;

import com.ixvelor.response.AccredResponse;
import com.pelneren.task.executer.ExecuterListener;
import com.pelneren.task.executer.NetExecuter;
import com.pelneren.tytraffic.util.StringHelper;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AccredExcuter extends NetExecuter {
	public AccredExcuter(String url, int action, String postData, ExecuterListener l) {
		super(url, action, postData, l);
	}

	/**
	 * Returns null when the body is not valid JSON; a missing resCode reads as 0, and a body
	 * without a resObject object leaves the date and token unset.
	 */
	@Override
	public Object analyseData(InputStream instream) throws IOException {
		String result = StringHelper.toString(instream, "utf-8");
		AccredResponse response = null;
		try {
			JSONObject object = new JSONObject(result);
			response = new AccredResponse();
			response.setResponseCode(object.optInt("resCode"));
			JSONObject objectResObject = object.optJSONObject("resObject");
			if (objectResObject != null) {
				// optString gives an empty string, not null, when a key is missing.
				response.setExpDate(objectResObject.optString("expDate"));
				response.setToken(objectResObject.optString("tokenCode"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}

}
