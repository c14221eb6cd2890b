/*
 * Turns a NetExecuter response body into an OrderResponse by reading the stream as UTF-8 and
 * taking resCode and resObject from the JSON object, or returns null when the text is not a JSON
 * object.
 */
package com.ixvelor.excuter;

import com.ixvelor.response.OrderResponse;
import com.pelneren.task.executer.ExecuterListener;
import com.pelneren.task.executer.NetExecuter;
import com.pelneren.tytraffic.util.StringHelper;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderExcuter extends NetExecuter {
	public OrderExcuter(String url, int action, String postData, ExecuterListener l) {
		super(url, action, postData, l);
	}

	@Override
	public Object analyseData(InputStream instream) throws IOException {
		String result = StringHelper.toString(instream, "utf-8");
		OrderResponse response = null;
		try {
			JSONObject object = new JSONObject(result);
			response = new OrderResponse();
			// optInt gives 0 when resCode is missing or not numeric.
			response.setResponseCode(object.optInt("resCode"));
			//获取下单后对应的code
			String responseData =  object.optString("resObject");
			// A missing resObject is stored as an empty string rather than null.
			response.setResponseData(responseData);
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Any parse failure drops the half-built response, so callers see only null.
			response = null;
		}
		return response;
	}

}
