package com.pelneren.tytraffic.util;

/**
 * A city's video account (the getAllWebUser reply and the table all_content_city): the login
 * to the video gateway and its addresses.
 */
public class City {

	/**
	 * "C" and the area code, e.g. "C0571"; Constant.getCityName looks this up in its list.
	 */
	String cityId;
	/**
	 * CityManager reads this from the column "username", not "userName".
	 */
	String userName;
	String pwd;
	String key;
	String className;
	String webUrl;
	String vauUrl;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getVauUrl() {
		return vauUrl;
	}

	public void setVauUrl(String vauUrl) {
		this.vauUrl = vauUrl;
	}
}
