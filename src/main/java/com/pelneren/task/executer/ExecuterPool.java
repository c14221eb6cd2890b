package com.pelneren.task.executer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs executers on a shared pool of ExecuterThreads, which are reused and made as needed.
 */
public final class ExecuterPool {

	/**
	 * Idle threads are dropped after a while, and the number of threads has no upper bound.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new ExecuterThread(r, "Executer-" + ExecuterThread.created.incrementAndGet());
			// Daemon threads never keep the JVM from exiting.
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void run(Runnable runnable) {
		pool.execute(runnable);
	}

}
