/*
 * Callback contract for authorization outcomes: success, failure, and cancellation when the
 * session ends.
 */
package com.norsavik.android.proxy.net;

public abstract class AuthListener {
	/**
	 * 验证成功事件
	 */
	public abstract void onAuthSuccess();
	/**
	 * 验证失败事件
	 */
	public abstract void onAuthFailed();
	/**
	 * 取消授权事件
	 */
	public abstract void onAuthCancel();
	

}
