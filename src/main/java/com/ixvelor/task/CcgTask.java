/*
 * A Task template whose onExecute first runs createInvokes, then postExecute, and returns null as
 * the task result; subclasses supply both hooks.
 */
package com.ixvelor.task;

import android.os.Handler;

import com.pelneren.task.Task;

public abstract class CcgTask extends Task {

	public CcgTask(Handler handler) {
		super(handler);
	}

	@Override
	protected Object onExecute() {
		/* 创建Invoker */
		createInvokes();

		// 操作抽象方法
		postExecute();

		return null;
	}

	/**
	 * 创建异步Invoke
	 */
	public abstract void createInvokes();

	/**
	 * 在createInvokes之后回调
	 */
	public abstract void postExecute();

}
