package com.ixvelor.response;

/**
 * resObject is kept as raw text for the caller to parse.
 */
public class SelectResponse {
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}
	/**
	 * No getters: only code in this package can read these fields.
	 */
	int responseCode;
	String responseData;
	
}
