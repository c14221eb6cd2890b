package com.ixvelor.entity;

/**
 * 注册用户: mobile and password sent by Registe.
 */
public class User {

	/**
	 * Both stay null until set; nothing here checks their format.
	 */
	String mobile;
	String pwd;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
