package com.norsavik.android.proxy.net;

import java.io.File;
import java.util.Map;

/**
 * One request to the CCG gateway, sent by RequestSender. Both methods carry urlParams in the query
 * string; POST also sends fileParam or else bodyData.
 */
public class CCGRequest {

	public enum Method {
		GET, POST
	}

	private Method method;
	private String url;
	/**
	 * All fields start null and nothing here checks them; set method and url before sending.
	 */
	private Map<String, String> urlParams;
	private File fileParam;
	private String bodyData;

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getUrlParams() {
		return urlParams;
	}

	public void setUrlParams(Map<String, String> urlParams) {
		// The map is kept as given, not copied, so later changes to it change the request.
		this.urlParams = urlParams;
	}

	public File getFileParam() {
		return fileParam;
	}

	public void setFileParam(File fileParam) {
		this.fileParam = fileParam;
	}

	public String getBodyData() {
		return bodyData;
	}

	public void setBodyData(String bodyData) {
		this.bodyData = bodyData;
	}

}
