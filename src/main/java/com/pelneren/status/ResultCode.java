/*
 * Integer result codes grouped by thousands: 1000 for success, 1001–1007 for user, server, app and
 * phone-number lookup failures, 2001–2003 for order submission, 3001–3002 for order lookup, and
 * 9997–9999 set apart at the top.
 */
package com.pelneren.status;

public class ResultCode {
	
	static public final int STATUS_SUCCEED = 1000;
	
	static public final int STATUS_USER_NO_EXIST = 1001;			//【用户不存在】应用户信息无法唯一确定，不存在相应的用户；

	static public final int STATUS_SELEVER_HTTPSTATUS_ERROR = 1002;		//【服务器httpstatus异常】服务器错误

	static public final int STATUS_CONNECTOR_ERROR = 1003;			//【服务器内部连接异常】服务器错

	static public final int STATUS_USER_NO_PERMISSION = 1004;		//【用户无权限】用户没有使用该应用的权限

	static public final int STATUS_APPID_NO_EXIST = 1005;			//【应用APPID不存在】根据应用appid无法找到应用定义

	static public final int STATUS_APPURL_NO_EXIST = 1006;			//【应用下载地址不存在】应用的下载地址不存在
	
	static public final int STATUS_PHONENUMBER_ERROR = 1007;		//【电话号码错误 】查询不到号码
	
	static public final int STATUS_ORDER_FAIL = 2001;				//【订单失败】用户或系统取消本次销售，销售未成功
	
	static public final int STATUS_ORDER_EXIST = 2002;				//【订单已存在】同一个订单号已经提交订单
	
	static public final int STATUS_APP_NO_PERMISSION = 2003;		//【APP无权限】系统判断APP没有权限
	
	static public final int STATUS_FAILED_ORDER = 3001;							//【未生成订单】未生成订单
	
	static public final int STATUS_ORDER_ID_NO_EXIST = 3002;					//【订单号不存在】订单号不存在
	
	/**
	 * These three carry no description and sit at the top of the four-digit range, outside the
	 * thousand-based groups.
	 */
	public static  final int STATUS_HASHCODE_ERROR				=9997;
	public static  final int STATUS_TS_EXPIRED					=9998;
	public static  final int STATUS_SYSTEM_ERROR				=9999;
	
}
