// Part of a plain stand-in for the Baidu location SDK (stubs/baidu): receives LocationClient's fixes
// on the main thread; a null location means the host has no fix.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	/** Never called by the stand-in. */
	void onReceivePoi(BDLocation location);
}
