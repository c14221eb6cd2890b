/*
 * A Task subclass that passes its Handler to the Task base class and overrides the execute,
 * progress, pause, finish, fail and destroy callbacks, with onExecute returning null.
 */
package com.ixvelor.task;

import android.os.Handler;

import com.pelneren.task.Task;

public class AccredTask extends Task {

	public AccredTask(Handler handler) {
		super(handler);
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
	protected Object onExecute() {
		return null;
	}

}
