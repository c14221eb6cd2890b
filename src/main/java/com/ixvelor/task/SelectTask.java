/*
 * A CcgTask that fills in the createInvokes and postExecute hooks, which CcgTask.onExecute runs in
 * that order, plus the Task lifecycle callbacks for pause, progress, finish, fail and destroy.
 */
package com.ixvelor.task;

import android.os.Handler;

public class SelectTask extends CcgTask {

	public SelectTask(Handler handler) {
		super(handler);
	}

	@Override
	public void createInvokes() {

	}

	@Override
	protected void onDestroy() {

	}

	@Override
	protected void onPause(boolean cancelable) {

	}

	@Override
	protected void onProgress(int p) {

	}

	@Override
	protected void onFinish(Object o) {

	}

	@Override
	protected void onFail(int reason) {

	}

	@Override
	public void postExecute() {
		
	}

}
