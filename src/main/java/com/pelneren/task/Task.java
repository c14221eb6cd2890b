package com.pelneren.task;

import android.os.Handler;

import com.pelneren.task.executer.Executer;
import com.pelneren.task.executer.ExecuterListener;

/**
 * A unit of work for a TaskQueue. execute() runs onExecute on the executer pool and posts its
 * outcome (onFinish, onFail, onProgress) through the Handler, then tells the listener. The outcome
 * of a run that was paused or destroyed meanwhile is dropped.
 */
public abstract class Task {

	private static final int STATUS_WAITING = 0;
	static final int STATUS_RUNNING = 1;
	private static final int STATUS_PAUSED = 2;
	private static final int STATUS_FINISHED = 3;
	private static final int STATUS_DESTROYED = 4;

	/** Fail reason when onExecute throws, the code NetExecuter gives an exception. */
	private static final int FAIL_EXCEPTION = 5;

	private final Handler handler;
	protected int priority;
	protected String tag;
	protected String subTag;

	/**
	 * Volatile so getStatus from another thread sees the latest value without taking the lock.
	 */
	private volatile int status = STATUS_WAITING;
	private TaskListener taskListener;
	private Executer executer;

	public Task(Handler handler) {
		this.handler = handler;
	}

	protected abstract Object onExecute();

	protected abstract void onFinish(Object o);

	protected abstract void onFail(int reason);

	protected abstract void onProgress(int p);

	protected abstract void onPause(boolean cancelable);

	protected abstract void onDestroy();

	public void setTaskListener(TaskListener taskListener) {
		this.taskListener = taskListener;
	}

	public synchronized void execute() {
		// Set before start, so even an immediate report finds the run current.
		status = STATUS_RUNNING;
		// A new executer per call; reports from an older one fail isCurrent and are dropped.
		executer = new Executer() {
			@Override
			public void run() {
				Object result;
				try {
					result = onExecute();
				} catch (Throwable t) {
					t.printStackTrace();
					if (!isStopped) {
						executerListener.onExecuterFail(FAIL_EXCEPTION);
					}
					return;
				}
				if (!isStopped) {
					executerListener.onExecuterFinish(result);
				}
			}
		};
		// Each run gets its own listener, bound to that executer, so its reports can be matched to
		// it.
		executer.setExecuterListener(new RunListener(executer));
		executer.start();
	}

	/**
	 * Stops the running work; isRemained tells the listener whether the task stays queued to run
	 * again later.
	 */
	public synchronized void pause(final boolean isRemained) {
		status = STATUS_PAUSED;
		// Call only after execute(); executer is null before that.
		executer.stop();
		// Reports posted before this still run first, but status is no longer RUNNING, so end()
		// drops them.
		handler.post(new Runnable() {
			public void run() {
				onPause(isRemained);
				if (taskListener != null) {
					taskListener.onTaskPause(Task.this, isRemained);
				}
			}
		});
	}

	public synchronized void destroy() {
		if (executer != null) {
			executer.stop();
		}
		status = STATUS_DESTROYED;
		// Runs on the caller's thread, not through the Handler.
		onDestroy();
	}

	public int getPriority() {
		return priority;
	}

	public int getStatus() {
		return status;
	}

	public String getTag() {
		return tag;
	}

	public String getSubTag() {
		return subTag;
	}

	/** True while run is the current run and has not ended. */
	private synchronized boolean isCurrent(Executer run) {
		// Status rejects a paused, destroyed or ended run; the identity check rejects a replaced
		// one.
		return status == STATUS_RUNNING && executer == run;
	}

	/** Ends the current run; false when run is no longer current. */
	private synchronized boolean end(Executer run) {
		// Checked and set under one lock, so only one of finish or fail can run for a run.
		if (!isCurrent(run)) {
			return false;
		}
		status = STATUS_FINISHED;
		return true;
	}

	/**
	 * Takes one run's reports on the pool thread and posts them to the Handler's thread.
	 */
	private class RunListener implements ExecuterListener {

		private final Executer own;

		RunListener(Executer own) {
			this.own = own;
		}

		public void onExecuterProgress(final int progress) {
			handler.post(new Runnable() {
				public void run() {
					// Progress doesn't end the run, so later reports still count.
					if (isCurrent(own)) {
						onProgress(progress);
					}
				}
			});
		}

		public void onExecuterFinish(final Object result) {
			handler.post(new Runnable() {
				public void run() {
					if (end(own)) {
						onFinish(result);
						if (taskListener != null) {
							taskListener.onTaskFinish(Task.this, result);
						}
					}
				}
			});
		}

		public void onExecuterFail(final int errorCode) {
			handler.post(new Runnable() {
				public void run() {
					if (end(own)) {
						onFail(errorCode);
						if (taskListener != null) {
							// A fail also reaches the listener as onTaskFinish, with a null
							// result.
							taskListener.onTaskFinish(Task.this, null);
						}
					}
				}
			});
		}
	}

}
