package com.pelneren.tytraffic.util;

import android.content.Context;

import com.norsavik.android.proxy.net.NetworkState;

/**
 * Whether requests go through the carrier's gateway (CCG).
 */
public class Network {

	/**
	 * True on the carrier's own network (APN ctwap or ctnet), whose gateway the CCG client uses.
	 */
	public static boolean isUseccg(Context context) {
		// Nothing is cached here; each call asks NetworkState again.
		return NetworkState.isCtNetwork(context);
	}
}
