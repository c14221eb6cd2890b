/*
 * Callbacks a TaskQueue registers on each task to hear of finishing or pausing.
 */
package com.pelneren.task;

public interface TaskListener {

	public void onTaskFinish(Task task, Object result);
	
	public void onTaskPause(Task task, boolean isRemained);
	
}
