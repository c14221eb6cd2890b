package com.ixvelor.entity;

/**
 * The ResultCode and ResultDesc of a reply that carries no list.
 */
public class Result {

	/**
	 * Codes stay text; compare them with equals, not as numbers.
	 */
	String resultCode;
	String resultDesc;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
}
