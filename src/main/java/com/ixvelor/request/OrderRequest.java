package com.ixvelor.request;

/**
 * @describe: 下单请求类
 */
public class OrderRequest
{
	/**
	 * Both set once by the constructor; there are no setters.
	 */
	String appid;
	String userid;

	public OrderRequest(String appid, String userid)
	{
		this.appid = appid;
		this.userid = userid;
	}

	public String getAppid()
	{
		return appid;
	}

	public String getUserid()
	{
		return userid;
	}

}
