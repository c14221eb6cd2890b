/*
 * Reads device, SIM, screen, memory and network facts through Android system services and Build
 * fields, and also sends SMS text and formats times, all as static calls that need a Context only
 * where a service is looked up. The three public type strings are what getNetWork returns, so
 * callers compare its result against WIFI, MOBILE or OTHER. The methods share no state besides
 * these strings, and they can be called in any order.
 */
package com.pelneren.tytraffic.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PhoneHelper {
	/**
	 * These fields are not final, so getNetWork returns whatever they hold at call time;
	 * reassigning one changes the label it reports.
	 */
	public static String WIFI = "WIFI";
	public static String MOBILE = "MOBILE";
	public static String OTHER = "OTHER";

	/**
	 * 获取IMSI号，用户提交接口对应UID
	 * 
	 * @param context
	 * @return IMSI号
	 */
	public static String getIMSI(Context context) {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Can return null when no subscriber id is available; unlike getCollctionIMSI, this method
		// passes that result through unchanged.
		return mTelephonyMgr.getSubscriberId();
	}

	/**
	 * 获取IMSI号，为空时返回全0
	 * 
	 * @param context
	 * @return IMSI号
	 */
	public static String getCollctionIMSI(Context context) {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		// Both null and empty ids fall back to a fixed string of zeros, so callers always receive
		// a non-empty value.
		if (imsi == null || imsi.length() == 0) {
			imsi = "000000000000000";
		}

		return imsi;
	}

	/**
	 * Uses the same lookup and zero-string fallback as getCollctionIMSI, so both methods yield the
	 * same value on a device.
	 */
	public static String getSubmitUid(Context context) {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		if (imsi == null || imsi.length() == 0) {
			imsi = "000000000000000";
		}
		return imsi;
	}

	/**
	 * 判断SIM卡是否存在
	 * 
	 * @param context
	 * @return true为存在，false为不存在
	 */
	public static boolean SIMIsAvailable(Context context) {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the READY state counts; absent, PIN-locked or otherwise unready cards all give
		// false.
		return mTelephonyMgr.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * 获取IMEI号
	 * 
	 * @param context
	 * @return IMEI号
	 */
	public static String getIMEI(Context context) {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getDeviceId();
	}

	/**
	 * 获取OS的版本号
	 * 
	 * @return OS版本号，如：2.1
	 */
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return 手机型号
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * 获取SDK版本号
	 * 
	 * @return SDK版本号
	 */
	public static int getSDKCode() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 获取手机屏幕高度
	 * 
	 * @param context
	 * @return 屏幕高度
	 */
	public static int getHeight(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Height in pixels of the default display, taken from the Display object the WindowManager
		// returns.
		return display.getHeight();
	}

	/**
	 * 获取手机屏幕宽度
	 * 
	 * @param context
	 * @return 屏幕宽度
	 */
	public static int getWidth(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * 获取内存总容量
	 * 
	 * @return 返回long型的总容量, 单位是Byte
	 */
	public static long getTotalMemory() {
		String path = "/proc/meminfo";// 系统内存信息文件
		String line;
		long mTotal = 0;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path), 8);
			line = br.readLine();
			// The first line is expected to hold the total, e.g. "MemTotal:  2048000 kB": the
			// digits between ':' and the first 'k' give 2048000, and multiplying by 1024 converts
			// kB to 2097152000 bytes.
			String subMem = line;
			int begin = subMem.indexOf(':');
			int end = subMem.indexOf('k');
			mTotal = Long.parseLong(subMem.substring(begin + 1, end).trim());
			mTotal *= 1024;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Stays 0 when the file cannot be opened or read, so a result of 0 signals failure rather
		// than a real total.
		return mTotal;
	}

	/**
	 * 获取可用内存
	 * 
	 * @param context
	 * @return 可用内存，单位b
	 */
	public static long getAvailableMemory(Context context) {

		// A null context yields 0 instead of throwing, which matches the failure value of
		// getTotalMemory.
		if (context == null) {
			return 0;
		}
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return true可用，false不可用
	 */
	public static boolean networkIsAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// No active network gives false; otherwise the result is whether that network is actually
		// connected, not just present.
		return networkInfo != null ? networkInfo.isConnected() : false;
	}

	/**
	 * 发送短信
	 * 
	 * @param num
	 *            ：目的号码
	 * @param msg
	 *            ：短信内容
	 */
	public static boolean sendMessage(String num, String msg) {
		boolean b = true;
		try {
			// A null number or message sends nothing, yet the method still returns true.
			if (msg != null && num != null) {
				SmsManager smsManager = SmsManager.getDefault();
				// divideMessage splits text that is too long for one SMS, and each part is then
				// sent as its own separate message rather than as one linked multipart message.
				List<String> msgList = smsManager.divideMessage(msg);
				for (String singleLongMsg : msgList) {
					// No sent or delivery intents are passed, so true only means no exception was
					// thrown while handing the parts to SmsManager, not that they arrived.
					smsManager.sendTextMessage(num, null, singleLongMsg, null,
							null);
				}
			}
		} catch (Exception e) {
			b = false;
		}
		return b;
	}

	/** 根据手机的分辨率从 dp(相对大小) 的单位 转成为 px(像素) */
	public static int dip2px(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 检测sd卡是否可用
	 * 
	 * @return
	 */
	public static boolean isSDCardAvailable() {
		// Read-only mounts and every other state report false; only the fully mounted state
		// counts.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * WiFi
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			// Looks only at the active network's type and does not call isConnected, unlike
			// networkIsAvailable.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}

	/**
	 * MOBILE
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isMobileAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
		}
		return false;
	}

	public static String getNetWork(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return WIFI;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return MOBILE;
			}
		}
		// No active network, or an active network of any type other than WiFi or mobile, maps to
		// OTHER.
		return OTHER;
	}

	public static String getDateTimeByMillisecond(long millisecond) {
		Date date = new Date(millisecond);
		// Formats in the device's default time zone, so 0 shows as "1970-01-01 00:00:00" only
		// where that zone is UTC; a new formatter per call avoids sharing a SimpleDateFormat
		// between callers.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(date);
	}

}
