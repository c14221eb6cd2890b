package com.pelneren.tytraffic.update;

import android.app.Activity;

import com.norsavik.android.proxy.net.NetworkState;

public class PubStaticUtil
{
	/**
	 * APN names by NetworkState's type code: 1 wifi, 2 ctnet, 3 ctwap, 4 cmwap, 5 uniwap or 3gwap,
	 * 6 cmnet, 7 uninet or 3gnet; 0, no known APN, gives "".
	 */
	private static final String[] APN_CODES = { "", "wifi", "ctnet", "ctwap", "cmwap", "uniwap", "cmnet", "uninet" };

	/**
	 * 获取当前接入点名称，如"ctwap"、"ctnet"
	 */
	public static String getApnCode(Activity activity)
	{
		// The type code indexes APN_CODES directly, so it must stay within 0 to 7.
		return APN_CODES[NetworkState.getApnType(activity)];
	}
}
