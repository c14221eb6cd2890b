/*
 * Holds the reply to that request: a response code, token, expiry date and two server address
 * pairs (CCG and Sp), with each IP and port kept as a string. Fields start as null or zero until
 * set.
 */
package com.ixvelor.response;

public class AccredResponse {
	public String getCCGServerIp() {
		return CCGServerIp;
	}
	public void setCCGServerIp(String cCGServerIp) {
		CCGServerIp = cCGServerIp;
	}
	public String getCCGServerPort() {
		return CCGServerPort;
	}
	public void setCCGServerPort(String cCGServerPort) {
		CCGServerPort = cCGServerPort;
	}
	public String getSpServerIp() {
		return SpServerIp;
	}
	public void setSpServerIp(String spServerIp) {
		SpServerIp = spServerIp;
	}
	public String getSpServerPort() {
		return SpServerPort;
	}
	public void setSpServerPort(String spServerPort) {
		SpServerPort = spServerPort;
	}
	public int getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	public String getExpDate() {
		return expDate;
	}
	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	String CCGServerIp;
	/**
	 * The port is stored as text, not parsed, so callers must convert it before opening a
	 * connection.
	 */
	String CCGServerPort;
	String SpServerIp;
	String SpServerPort;
	int responseCode;
	String expDate;
	String token;
	
	/**
	 * Prints only the four server address fields, so the response code, token and expiry date
	 * never appear in this output.
	 */
	@Override
	public String toString()
	{
		return "CCGServerIp="+CCGServerIp+",CCGServerPort=="+CCGServerPort+
				"SpServerIp=="+SpServerIp+",SpServerPort=="+SpServerPort;
	}
	
	
}
