package com.ixvelor.request;

/**
 * @describe: 订单查询请求类
 */
public class SelectRequest
{
	/**
	 * Set only by the constructor; there is no setter.
	 */
	String orderid;

	public SelectRequest(String orderid)
	{
		this.orderid = orderid;
	}

	public String getOrderid()
	{
		return orderid;
	}

}
