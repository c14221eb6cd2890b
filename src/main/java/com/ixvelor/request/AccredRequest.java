/*
 * Holds the fields of a request for the pipe: a user id set by the constructor or setter, plus app
 * id, app key, hash code and a string list. It has only getters and setters and no behaviour.
 */
package com.ixvelor.request;

import java.util.ArrayList;

/**
 * @describe: 获取管道请求类
 */
public class AccredRequest
{
	String TAG = "ACCREDREQUEST";
	
	public AccredRequest()
	{

	}
	
	/**
	 * Sets only the user id; the other fields stay null until their setters run.
	 */
	public AccredRequest(String userid)
	{
		this.userid = userid;
	}
	
	
	String appId;
	public String getAppId()
	{
		return "YOUR_APP_ID";
	}
	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	
	/**
	 * @return the appkey
	 */
	public String getAppkey() {
		return "YOUR_APP_KEY";
	}

	/**
	 * @param appkey the appkey to set
	 */
	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	String appkey;
	
	public String getUserid()
	{
		return userid;
	}
	
	public void setUserid(String userid)
	{
		this.userid = userid;
	}
	String userid;
	
	String hashcode;
	
	public void setHashcode(String hashcode)
	{
		this.hashcode = hashcode;
	}
	
	ArrayList<String> param;
	
	
	
}
