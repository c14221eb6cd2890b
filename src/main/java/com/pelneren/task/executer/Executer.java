/*
 * Base for background jobs. start hands the instance to ExecuterPool to run. stop only raises
 * isStopped, which subclasses must check themselves. Results go to an optional ExecuterListener.
 */
package com.pelneren.task.executer;

public abstract class Executer implements Runnable {

	protected Object result;
	protected ExecuterListener executerListener;
	protected boolean isStopped;

	public Executer() {

	}

	public Executer(ExecuterListener executerListener) {
		this.executerListener = executerListener;
	}

	public void setExecuterListener(ExecuterListener executerListener) {
		this.executerListener = executerListener;
	}

	public ExecuterListener getExecuterListener() {
		return executerListener;
	}

	public void start() {
		ExecuterPool.run(this);
	}

	public void stop() {
		this.isStopped = true;
	}

}
