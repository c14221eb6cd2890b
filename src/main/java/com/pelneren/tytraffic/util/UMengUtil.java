/*
 * Sends a named analytics event to MobclickAgent with the device's subscriber id attached, and
 * logs the action name.
 */
package com.pelneren.tytraffic.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UMengUtil {

	public static void onEvent(Context context, String action) {
		// 通过读取SIM卡，把IMSI拼加到userAction中
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// The subscriber id goes in raw under ACTION_USER; it can be null and, unlike
		// getSubmitUid, gets no fallback.
		hashMap.put(UserAction.ACTION_USER,((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
		MobclickAgent.onEvent(context, action, hashMap);
		Log.d("TYTRAFFIC", "UMengUtil MobclickAgent action --------------"
				+ action);
	}

}
