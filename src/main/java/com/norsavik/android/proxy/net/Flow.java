package com.norsavik.android.proxy.net;

import java.util.Date;

/**
 * Traffic used in one gateway session: size in KB between start and end. The id is the row id
 * in flows.db, 0 for a flow not read from it.
 */
public class Flow {

	private int id;
	private long size;
	private Date startTime;
	private Date endTime;

	public Flow(long size, Date startTime, Date endTime) {
		this.size = size;
		// The dates are kept, not copied; changing one later changes this flow.
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/**
	 * Takes size as an int, widened to the long field.
	 */
	public Flow(int id, int size, Date startTime, Date endTime) {
		this(size, startTime, endTime);
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public long getSize() {
		return size;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

}
