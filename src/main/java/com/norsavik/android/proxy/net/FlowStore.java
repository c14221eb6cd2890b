/*
 * Abstract contract for storing Flow records: a subclass saves one flow and lists flows bounded by
 * a date.
 */
package com.norsavik.android.proxy.net;

import java.util.Date;
import java.util.List;

public abstract class FlowStore {

	protected abstract void saveFlow(Flow entity);

	protected abstract List<Flow> queryFlows(Date startTime);

	private static Flow createFlow(long size, Date startTime, Date endTime) {
		return new Flow(size, startTime, endTime);
	}

}
