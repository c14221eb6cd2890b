package com.norsavik.android.proxy.net;

/**
 * Result of an asynchronous CCG request, delivered on the thread that called doAsyncRequest.
 */
public abstract class CallBack {

	/**
	 * CCG请求成功回调方法
	 * @param responseData CCG接口返回实体对象
	 */
	public abstract void onSuccess(String responseData);

	/**
	 * CCG请求失败回调方法
	 * @param error_code CCG接口错误码
	 * @param error_msg 错误描述信息
	 */
	public abstract void onFailed(String error_code,String error_msg);
}
