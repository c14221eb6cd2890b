/*
 * Holds Task objects and starts them either all at once or, in ordered mode, one at a time by
 * priority. An ordered list stays in descending priority, first-come among equals, and a newcomer
 * that outranks a running task pauses it and starts. As each task's listener, the queue removes
 * the task on finish or pause and, when nothing is running, starts the task now at the freed
 * index.
 */
package com.pelneren.task;

import android.util.Log;

import java.util.Vector;

class TaskQueue implements TaskListener {
	
	static String TAG = "TaskQueue";
	
	String name;
	
	boolean isOrdered = true;
	
	Vector<Task> tasks = new Vector<Task>();
	
	TaskQueue() {
	}
	
	TaskQueue(String name) {
		this();
		this.name = name;
	}
	
	TaskQueue(String name, boolean ordered) {
		this(name);
		this.isOrdered = ordered;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isOrdered() {
		return isOrdered;
	}
	
	public synchronized void addTask(Task task) {
		// A task whose tag and subTag already match a queued task is ignored.
		if(task != null && !contain(task)) {
			if(!isOrdered) {
				task.setTaskListener(this);
				tasks.add(task);
				task.execute();
			} else {
				int priority = task.getPriority();
				int index = 0;
				int count = tasks.size();
				boolean pause = false;
				if(count == 0) {
					pause = true;
					index = 0;
				} else {
					// insert before the first task with a lower priority and pause a running lower-priority task
					for(int i = 0; i < count; i++) {
						Task t = tasks.get(i);
						if(t == null) {
							continue;
						}
						if(t.getPriority() < priority) {
							index = i;
							// Example: priorities [5 running, 3]; adding 7 gives index 0, finds 5
							// running and pauses it; adding 4 gives index 1, finds nothing running
							// below it, and waits.
							for(int j = index; j < tasks.size(); j++) {
								t = tasks.get(j);
								if(t != null) {
									if(t.getPriority() < priority) {
										// status 1: running
										if(t.getStatus() == Task.STATUS_RUNNING) {
											t.pause(true);
											pause = true;
											break;
										}
									}
								}
							}
							break;
						}
						// No lower-priority task was found, so the newcomer goes to the end.
						if(i == count - 1) {
							index = count;
						}
					}
				}
				
				task.setTaskListener(this);
				synchronized (tasks) {
					tasks.add(index, task);
				}
				
				// Unless the queue was empty or a task was paused, the newcomer waits for a
				// callback to start it.
				if(tasks.size() == 1 || pause) {
					task.execute();
				}
				
				Log.d(TAG, "task size added = " + tasks.size());
				Log.d(TAG, "task added = " + index + " " + task.getSubTag());
			}
		}
	}
	
	public boolean contain(Task task) {
		if(task == null) {
			return false;
		}
		return contain(task.getTag(), task.getSubTag());
	}
	
	public boolean contain(String tag, String subTag) {
		return getTask(tag, subTag) != null;
	}
	
	/**
	 * Both tags must be non-null and equal; an exception during the scan yields null.
	 */
	public Task getTask(String tag, String subTag) {
		if (tag == null || subTag == null) {
			return null;
		}
		Task t = null;
		try {
			for (int i = 0; i < tasks.size(); i++) {
				t = tasks.get(i);
				if (t != null) {
					String taskTag = t.getTag();
					String taskSubTag = t.getSubTag();
					if (taskTag != null && tag.equals(taskTag)
							&& subTag.equals(taskSubTag)) {
						return t;
					}
				}
			}
		} catch (Exception e) {
		}
		
		return null;
	}

	public synchronized void dropTask(Task task) {
		if (this.contain(task)) {
			task.destroy();
			tasks.removeElement(task);
		}
	}
	
	public synchronized void dropTask(String tag, String subTag) {
		if(tag != null) {
			Task task = getTask(tag, subTag);
			dropTask(task);
		}
	}
	
	/**
	 * Unlike clearTasks, this calls destroy on each task before emptying the list.
	 */
	public synchronized void reset() {
		synchronized (tasks) {
			Task task = null;
			for (int i = 0; i < tasks.size(); i++) {
				task = tasks.elementAt(i);
				if (task != null) {
					task.destroy();
				}
			}
			tasks.removeAllElements();
		}
	}

	@Override
	public synchronized void onTaskFinish(Task task, Object result) {
		if (task != null) {
			int index = -1;
			synchronized (tasks) {
				index = tasks.indexOf(task);
				if (index >= 0) {
					tasks.remove(index);
					Log.d(TAG, name + "task size left after removed = "
							+ tasks.size());
				} else {
					return;
				}
			}

			// Removal shifts the following task into index. Example: [A, B, C] with A finishing
			// leaves B at 0, started if no task is running.
			if (isOrdered) {
				if(tasks.size() > 0) {
					if(index <= tasks.size() - 1) {
						Task next = getRunningTask();
						if(next == null) {
							next = tasks.get(index);
							if(next != null) {
								next.execute();
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public synchronized void onTaskPause(Task task, boolean isRemained) {
		if (task != null) {
			int index = 0;
			synchronized (tasks) {
				// A task paused with isRemained in ordered mode stays listed and index stays 0, so
				// the head of the list, the highest priority, is the one to start.
				if(!isOrdered || !isRemained) {
					index = tasks.indexOf(task);
					if (index >= 0) {
						tasks.remove(index);
						Log.d(TAG, name + " task size left after removed = "
								+ tasks.size());
					} else {
						return;
					}
				}
			}

			int count = tasks.size();
			if (isOrdered) {
				// A remained task still counts in size, so more than one entry is needed.
				if((isRemained ? count > 1 : count > 0)) {
					if(index <= count - 1) {
						Task next = getRunningTask();
						if(next == null) {
							next = tasks.get(index);
							if(next != null) {
								next.execute();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the live Vector, so changes through it skip this queue's locks.
	 */
	public Vector<Task> getTasks() {
		return tasks;
	}
	
	public int getTaskCount() {
		return tasks != null ? tasks.size() : 0;
	}
	
	public synchronized void clearTasks() {
		synchronized (tasks) {
			tasks.clear();
		}
	}
	
	/**
	 * Returns the first task with running status, or null; the callbacks start a new task only
	 * when this is null.
	 */
	private Task getRunningTask() {
		Task t = null;
		for (int i = 0; i < tasks.size(); i++) {
			t = tasks.elementAt(i);
			// status 1: running
			if (t != null && t.getStatus() == Task.STATUS_RUNNING) {
				return t;
			}
		}
		return null;
	}

}
