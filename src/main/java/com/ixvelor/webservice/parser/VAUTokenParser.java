/*
 * Extracts four strings from a token response into a list, or returns null for null or empty
 * input; ResultCode is recorded, not checked.
 */
package com.ixvelor.webservice.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VAUTokenParser extends BaseJsonParser<String> {
	public static final String TAG = "VAUTokenParser";

	@Override
	public List<String> parserTagsToList(String json) throws JSONException {
		// Callers read by position: index 0 ResultCode, 1 ResultDesc, 2 Token, 3 VauUrl; a missing
		// key throws JSONException before the list is returned.
		List<String> encryptParametersList = null;
		if (json != null && !json.equals("")) {
			encryptParametersList = new ArrayList<String>();
			JSONObject jsonRoot = new JSONObject(json);
			String resultCode = jsonRoot.getString("ResultCode");
			Log.i(TAG, "ResultCode = " + resultCode);
			encryptParametersList.add(resultCode);
			String resultDesc = jsonRoot.getString("ResultDesc");
			Log.i(TAG, "resultDesc = " + resultDesc);
			encryptParametersList.add(resultDesc);
			String token = jsonRoot.getString("Token");
			// Only the token value is kept out of the log.
			Log.i(TAG, "token received");
			encryptParametersList.add(token);
			String vauUrl = jsonRoot.getString("VauUrl");
			Log.i(TAG, "vauUrl = " + vauUrl);
			encryptParametersList.add(vauUrl);
		}
		return encryptParametersList;
	}

}
