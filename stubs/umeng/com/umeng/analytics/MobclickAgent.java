/*
 * Stand-in for the UMeng analytics SDK's MobclickAgent (com.umeng.analytics), with only the
 * static members the app calls. It sends nothing anywhere: each call is only logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "TYTRAFFIC";

	/**
	 * UMeng times a session from onResume to onPause; this stub keeps no session.
	 */
	public static void onResume(Context context) {
		Log.d(TAG, "MobclickAgent onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "MobclickAgent onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		Log.d(TAG, "MobclickAgent onEvent " + eventId + " " + attributes);
	}
}
