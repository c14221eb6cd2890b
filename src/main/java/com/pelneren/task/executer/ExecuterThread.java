/*
 * A Thread subclass whose constructors pass a Runnable and an optional name to Thread, and whose
 * run just calls Thread.run, so the target runs unchanged.
 */
package com.pelneren.task.executer;

import java.util.concurrent.atomic.AtomicInteger;

public class ExecuterThread extends Thread {

	static final boolean isDebug = false;
	static final AtomicInteger created = new AtomicInteger();
	static final AtomicInteger alive = new AtomicInteger();

	public ExecuterThread(Runnable target, String name) {
		super(target, name);
	}

	public ExecuterThread(Runnable target) {
		super(target);
	}

	@Override
	public void run() {
		super.run();
	}

}
