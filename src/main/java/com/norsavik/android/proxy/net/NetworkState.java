/*
 * Classifies the active Android network into small byte codes and reads the system default proxy.
 * getApnType lowercases the active NetworkInfo's extra info, or its type name when that is empty,
 * and matches it by substring against known APN names. The result is also kept in lastType, which
 * getProxyHostForApn reads later, so that method depends on a prior getApnType call. The operator
 * checks, the proxy type mapping and the proxy host helpers build on getApnType, isWifi or the
 * android.net.Proxy defaults.
 */
package com.norsavik.android.proxy.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class NetworkState {

	private static final Uri PREFER_APN_URI = null;

	static {
		Uri.parse("content://telephony/carriers/preferapn");
	}

	private static final String APN_WIFI = "wifi";
	private static final String APN_CTNET = "ctnet";
	private static final String APN_CTWAP = "ctwap";
	private static final String APN_CMNET = "cmnet";
	private static final String APN_CMWAP = "cmwap";
	private static final String APN_UNIWAP = "uniwap";
	private static final String APN_UNINET = "uninet";
	private static final String APN_3GWAP = "3gwap";
	private static final String APN_3GNET = "3gnet";

	/**
	 * Network codes 0 to 7 come from getApnType and proxy codes 10 to 12 from the proxy helpers;
	 * TYPE_NONE keeps its default of 0. mapTypeToProxy repeats these values as literals, so a
	 * change here must be mirrored there.
	 */
	private static byte TYPE_NONE;
	private static byte TYPE_WIFI = 1;
	private static byte TYPE_CTNET = 2;
	private static byte TYPE_CTWAP = 3;
	private static byte TYPE_CMWAP = 4;
	private static byte TYPE_UNIWAP = 5;
	private static byte TYPE_CMNET = 6;
	private static byte TYPE_UNINET = 7;
	private static byte TYPE_CT_PROXY = 10;
	private static byte TYPE_UNI_PROXY = 11;
	private static byte TYPE_CM_PROXY = 12;

	/**
	 * Result of the latest getApnType call; 0 until the first call.
	 */
	private static byte lastType = 0;

	public static byte getApnType(Context context) {
		String apnName = NetworkState.getDefaultApnName();
		String extraInfo = "wifi";
		byte type = 0;
		final NetworkInfo info = getActiveNetworkInfo(context);
		if (info != null) {
			extraInfo = info.getExtraInfo();
			if (TextUtils.isEmpty(extraInfo))
				extraInfo = info.getTypeName();

			if (!TextUtils.isEmpty(extraInfo)) {
				// Tests run in order and stop at the first hit: an extra info of "CMWAP" becomes
				// cmwap, fails the wifi, ctnet and ctwap tests, and yields TYPE_CMWAP (4). Because
				// indexOf is used, the name only has to contain the APN text, and 3gwap and 3gnet
				// fold into the UNI codes.
				apnName = extraInfo.toLowerCase();

				if (apnName.indexOf("wifi") >= 0)
					type = TYPE_WIFI;
				else if (apnName.indexOf("ctnet") >= 0)
					type = TYPE_CTNET;
				else if (apnName.indexOf("ctwap") >= 0)
					type = TYPE_CTWAP;
				else if (apnName.indexOf("cmnet") >= 0)
					type = TYPE_CMNET;
				else if (apnName.indexOf("cmwap") >= 0)
					type = TYPE_CMWAP;
				else if (apnName.indexOf("uniwap") >= 0)
					type = TYPE_UNIWAP;
				else if (apnName.indexOf("3gwap") >= 0)
					type = TYPE_UNIWAP;
				else if (apnName.indexOf("uninet") >= 0)
					type = TYPE_UNINET;
				else if (apnName.indexOf("3gnet") >= 0) {
					type = TYPE_UNINET;
				}

			}

		}

		// 如果没有activeNetworkInfo,就按传统方式获取APN配置
		if (type == 0) {
			// Reached when there was no active network or nothing matched above; unlike those
			// tests, these need an exact name.
			apnName = getDefaultApnName();
			if (apnName.equals("ctnet")) {
				type = TYPE_CTNET;
			} else if (apnName.equals("ctwap")) {
				type = TYPE_CTWAP;
			} else if (apnName.equals("cmwap")) {
				type = TYPE_CMWAP;
			} else if (apnName.equals("cmnet")) {
				type = TYPE_CMNET;
			} else if (apnName.equals("uniwap"))
				type = TYPE_UNIWAP;
			else if (apnName.equals("3gwap"))
				type = TYPE_UNIWAP;
			else if (apnName.equals("uninet"))
				type = TYPE_UNINET;
			else if (apnName.equals("3gnet")) {
				type = TYPE_UNINET;
			}

		}

		// Stored before returning so getProxyHostForApn can tell whether the last network seen was
		// WiFi.
		lastType = type;

		return type;
	}

	private static String getDefaultApnName() {
		return "nomatch";
	}

	private static boolean isAvailable(Context context) {
		final NetworkInfo info = getActiveNetworkInfo(context);
		return (null != info) ? info.isAvailable() : false;
	}

	static boolean isConnected(Context context) {
		final NetworkInfo info = getActiveNetworkInfo(context);
		return (null != info) ? info.isConnected() : false;
	}

	private static boolean isStateConnected(Context context) {
		final NetworkInfo info = getActiveNetworkInfo(context);
		return (null != info) ? (info.getState().compareTo(NetworkInfo.State.CONNECTED) == 0) : false;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		// A null context yields null, which each caller here treats as no network.
		if (context == null)
			return null;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	private static boolean isWifi(Context context) {
		boolean bRet = false;
		// Any exception while querying is caught, and the method then returns false.
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			bRet = (null != info) ? (info.getType() == ConnectivityManager.TYPE_WIFI) : false;
		} catch (Exception e) {

		}
		return bRet;
	}

	private static boolean isTelecomSim(Context context) {
		boolean blRet = false;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSubscriberId();
		int phoneType = tm.getPhoneType();
		// Returns true only for a non-empty subscriber ID whose phone type is not GSM, that does
		// not start with 46000, 46002 or 46001, and that starts with 46003 or 45502 or has a CDMA
		// phone type. A GSM phone always returns false at the first test.
		if (operator != null && operator.length() > 0) {
			if (operator.startsWith("46000") || operator.startsWith("46002") || (phoneType == TelephonyManager.PHONE_TYPE_GSM)) {
				return false;
			} else if (operator.startsWith("46001") || (phoneType == TelephonyManager.PHONE_TYPE_GSM)) {
				return false;
			} else if (operator.startsWith("46003") || operator.startsWith("45502") || (phoneType ==TelephonyManager.PHONE_TYPE_CDMA)) {
				blRet = true;
			}
		}
		return blRet;
	}

	/**
	 * 有可用网络且移动数据处于已连接或未连接（非挂起）状态时返回true
	 */
	private static boolean isMobileDataAvailable(Context context) {
		boolean bRet = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// DATA_CONNECTING and DATA_SUSPENDED both make this false, even when a network is
				// available.
				if (tm != null
						&& (tm.getDataState() == TelephonyManager.DATA_CONNECTED || tm.getDataState() == TelephonyManager.DATA_DISCONNECTED)
						&& info.isAvailable()) {
					bRet = true;
				}
			}
		}
		return bRet;
	}

	public static boolean isCtNetwork(Context context) {
		// Each of these network checks calls getApnType afresh, which also overwrites lastType.
		byte nType = getApnType(context);
		return (TYPE_CTWAP == nType || TYPE_CTNET == nType);
	}

	private static boolean isCtApnName(String apnName) {

		return (null != apnName && (apnName.equals("ctwap") || apnName
				.equals("ctnet")));
	}

	private static boolean isCtType(byte nType) {

		return (TYPE_CTWAP == nType || TYPE_CTNET == nType);
	}

	private static boolean isUniNetwork(Context context) {
		byte nType = getApnType(context);
		return (TYPE_UNIWAP == nType || TYPE_UNINET == nType);
	}

	private static boolean isUniApnName(String apnName) {

		return (null != apnName && (apnName.equals("uniwap") || apnName.equals("uninet") || apnName.equals("3gwap") || apnName.equals("3gnet")));
	}

	private static boolean isUniType(byte nType) {

		return (TYPE_UNIWAP == nType || TYPE_UNINET == nType);
	}

	private static boolean isCmNetwork(Context context) {
		byte nType = getApnType(context);
		return (TYPE_CMWAP == nType || TYPE_CMNET == nType);

	}

	private static boolean isCmApnName(String apnName) {

		return (null != apnName && (apnName.equals("cmwap") || apnName
				.equals("cmnet")));
	}

	private static boolean isCmType(byte nType) {

		return (TYPE_CMWAP == nType || TYPE_CMNET == nType);
	}

	/**
	 * 根据当前网络返回代理类型，WiFi返回TYPE_WIFI
	 */
	private static byte getApnProxyType(Context context) {
		// WiFi is checked first; otherwise up to three getApnType calls run in CT, CM, UNI order.
		// For example, a cmwap network fails the CT check and returns TYPE_CM_PROXY (12), and an
		// unmatched one returns 0.
		byte type = TYPE_WIFI;
		if (!isWifi(context)) {
			if (isCtNetwork(context)) {
				// CTWAP
				type = TYPE_CT_PROXY;
			} else if (isCmNetwork(context)) {
				// CMWAP
				type = TYPE_CM_PROXY;
			} else if (isUniNetwork(context)) {
				// UNIWAP
				type = TYPE_UNI_PROXY;
			} else {
				type = 0;
			}
		}

		return type;
	}

	private static byte mapTypeToProxy(byte type) {
		byte proxyType = 0;

		// Case labels are literals because the TYPE_ fields are not final and so cannot label a
		// switch. For example, 6 (TYPE_CMNET) gives TYPE_CM_PROXY (12), and any unlisted code,
		// including 0, gives 0.
		switch (type) {
		case 1:
			proxyType = TYPE_WIFI;
			break;
		case 2:
		case 3:
			proxyType = TYPE_CT_PROXY;
			break;
		case 4:
		case 6:
			proxyType = TYPE_CM_PROXY;
			break;
		case 5:
		case 7:
			proxyType = TYPE_UNI_PROXY;
			break;
		default:
			proxyType = 0;
		}

		return proxyType;
	}

	/**
	 * 非WiFi网络且存在系统默认代理时，返回代理地址
	 * 
	 * @return host:port，如10.0.0.172:80，并不返回http://协议，切记！
	 */
	private static String getProxyAddress(Context context) {
		String host = null;
		String port = null;
		String proxy = null;
		int p = 0;
		host = Proxy.getDefaultHost();
		p = Proxy.getDefaultPort();

		port = String.valueOf(p);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (null != info) {
				// A proxy string is built only when the active network's type name is not wifi,
				// the default host is non-null and the port lies from 1 to 65534. For example,
				// host h with port 80 on mobile gives h:80. With no active network the result is
				// null.
				String typeName = info.getTypeName().toLowerCase();
				proxy = (null == typeName || !typeName.equals("wifi")) ? ((null != host && p > 0 && p < 65535) ? (host + ":" + port)
						: null)
						: null;
			}
		}

		return proxy;
	}

	/**
	 * 非WiFi网络时返回系统默认代理主机，不对任何类型的网络拓展支持
	 * 
	 * @return host
	 */
	private static String getProxyHost(Context context) {
		String host = null;

		// Unlike getProxyHostForApn, this queries the live network rather than lastType.
		if (isWifi(context))
			host = null;
		else {
			host = Proxy.getDefaultHost();
		}

		return host;
	}

	private static String getProxyHostForApn() {
		String host = null;

		// Before any getApnType call lastType is 0, so the system default host is returned.
		if (TYPE_WIFI == lastType)
			host = null;
		else {
			host = Proxy.getDefaultHost();
		}

		return host;
	}

	/**
	 * 获取当前代理的端口（不对任何类型的网络拓展支持）
	 */
	private static int getProxyPort() {

		// android.net.Proxy reports -1 when no default proxy port is set.
		return Proxy.getDefaultPort();
	}

	private static boolean isCtwapNetwork(Context context) {
		// Exact comparison against getDefaultApnName, with no substring matching.
		return "ctwap".equals(getDefaultApnName());

	}

	private static boolean isUniwapNetwork(Context context) {
		return "uniwap".equals(getDefaultApnName());
	}

	private static boolean isCmwapNetwork(Context context) {
		return "cmwap".equals(getDefaultApnName());
	}

}
