// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): the map engine's manager. It holds
// no engine: init, start, stop and destroy only keep their state.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private MKGeneralListener listener;
	private boolean started;

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		this.listener = listener;
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		stop();
		listener = null;
	}
}
