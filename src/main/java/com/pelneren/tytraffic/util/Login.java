package com.pelneren.tytraffic.util;

/**
 * One entry of the LoginSubmitSSO reply.
 */
public class Login {

	/**
	 * Nothing here checks or defaults a field, so any getter may return null.
	 */
	String userName;
	String downloadUrl;
	String IMSI;
	String info;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getIMSI() {
		return IMSI;
	}

	public void setIMSI(String iMSI) {
		IMSI = iMSI;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
