/*
 * Callbacks an executer uses to report progress, a result or an error code.
 */
package com.pelneren.task.executer;

public interface ExecuterListener {
	public abstract void onExecuterProgress(int progress);

	public abstract void onExecuterFinish(Object result);

	public abstract void onExecuterFail(int errorCode);
}
