/*
 * Shared base for the app's screens: each one is locked to portrait, closes on a common exit
 * broadcast, turns the back key into an exit prompt, and offers helpers for going home, typed
 * SharedPreferences access and reading the SIM subscriber ID. onStart registers ExitReceiver and
 * onDestroy unregisters it; exit sends the broadcast that every registered screen then acts on.
 */
package com.ixvelor.wenzt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelneren.tytraffic.activity.mainActivity;

public class BaseActivity extends Activity {
	final String APPLICTION_EXIT_ACTION = "com.ixvelor.fujian.APPLICTION_EXIT";
	final String Shared_Preferences_Name = "com.ixvelor.wenzhou";
	protected BaseActivity context = null;
	/**
	 * The Context given to onReceive is the activity that registered the receiver, so each open
	 * screen finishes itself.
	 */
	BroadcastReceiver ExitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			((Activity) context).finish();
		}
	};
	
	

	TextView titleTextTwo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		context = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration lasts until onDestroy, not onStop, so screens stopped in the back stack
		// also get the exit broadcast and close.
		IntentFilter exitFilter = new IntentFilter(APPLICTION_EXIT_ACTION);
		registerReceiver(ExitReceiver, exitFilter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws if the receiver was never registered, as when the activity
			// is destroyed before onStart.
			unregisterReceiver(ExitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Empty hooks that subclasses may override to show loading state.
	 */
	public void startLoading() {
	}

	public void loading() {
	}

	public void endLoading() {
	}

	public void exit() {
		new AlertDialog.Builder(this).setMessage(
				"尊敬的用户：感谢您使用\"天翼看交通\"业务，您确认要退出应用吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent exit = new Intent(APPLICTION_EXIT_ACTION);
						context.sendBroadcast(exit);
					}
				}).setNegativeButton("取消", null).show();
	}

	public void goHome() {
		Intent intent = new Intent(this, mainActivity.class);
		// If mainActivity is already in the task, the screens above it are finished and it comes
		// to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// 重写返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Back is always consumed and shows the exit prompt instead of closing the screen; other
		// keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * 保存数据
	 * 
	 * @param key
	 * @param value
	 */
	public boolean setPreferences(String key, Object value) {
		SharedPreferences spf = getSharedPreferences(Shared_Preferences_Name,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// The stored type follows the value's runtime class, e.g. Integer 5 is written with
		// putInt; any other type, including null, writes nothing, yet commit still runs.
		if (value instanceof String) {
			editor.putString(key, (String) value);
		}
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		}
		if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		}
		if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		}
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		}
		// 最后要使用commit来提交那些需要保存的数据到xml文件里
		return editor.commit();
	}

	// 读取数据
	public Object getPreferences(String key, Class<?> cls) {
		SharedPreferences spf = getSharedPreferences(Shared_Preferences_Name,
				MODE_PRIVATE);
		Object result = null;
		// A missing key yields null, false, -0.0f, 0 or -1 by type, and an unlisted class returns
		// null; reading a key as a different type than it was saved with makes SharedPreferences
		// throw ClassCastException.
		if (cls == String.class) {
			String sResult = spf.getString(key, null);// 读取,默认为空
			result = sResult;
		}
		if (cls == Boolean.class) {
			boolean bResult = spf.getBoolean(key, false);// 读取,默认为false
			result = bResult;
		}
		if (cls == Float.class) {
			float fResult = spf.getFloat(key, -0.0f);// 读取,默认为-0.0f
			result = fResult;
		}
		if (cls == Long.class) {
			long fResult = spf.getLong(key, 0);// 读取,默认为0
			result = fResult;
		}
		if (cls == Integer.class) {
			int fResult = spf.getInt(key, -1);// 读取,默认为-1
			result = fResult;
		}
		return result;
	}

	// 读取手机内置卡串号
	public String getPhoneNum() {
		String str = null;
		String mac = null;
		// mac is null at this point, so the ID always comes from TelephonyManager.
		if (mac != null && !"".equals(mac.trim())) {
			str = mac;
		} else {
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			str = telManager.getSubscriberId();
		}
		return str;
	}
}
