// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): the listener BMapManager.init takes
// for network and key-permission events; the stand-in raises neither.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
