/*
 * Obtains and holds the proxy session token and meters this app's traffic per session. authorize()
 * fetches a token through requestToken() and, on success, records the app's combined received and
 * sent bytes and a start time. logout() turns the byte difference into kilobytes, saves it as a
 * Flow in FlowDatabase and clears the session. A null token marks the logged-out state that
 * CCGClient checks, and appId, appKey and userId must be set before authorize.
 */
package com.norsavik.android.proxy.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.util.Log;

import com.pelneren.status.ResultCode;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager {

	private static AuthManager instance;
	private AuthToken token;
	
	private String appId;
	private String appKey;
	private String userId;
	private AuthListener listener;
	private ApplicationInfo appInfo;
	
	private long flowUsedKb;
	
	private Date startTime;
	/**
	 * Combined rx+tx bytes for the app uid at authorize time; zero means no session is being
	 * metered.
	 */
	private long baselineBytes;
	private FlowDatabase database;
	
	public AuthManager() {
		
	}
	/**
	 * Returns the uppercase hex MD5 of source's default-charset bytes, or null if hashing fails.
	 * Each byte gives two digits: for byte 0xA7 the masks pick 0xA and 0x7, giving "A7", and the &
	 * 0xf drops the sign bits that the shift of a promoted negative byte would keep.
	 */
	private static String encode(String source) {
        final char[] HEX_DIGITS = new char[] {'0', '1', '2', '3',
                    '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        String result = null;
        try {
                final byte[] temp = source.getBytes();
                final java.security.MessageDigest algorithm = java.security.MessageDigest
                                .getInstance("MD5");
                algorithm.update(temp);
                final byte[] md = algorithm.digest();

                final int j = md.length;
                final char buff[] = new char[j * 2];
                int k = 0;
                for (int i = 0; i < j; i++) {
                        final byte byte0 = md[i];
                        buff[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                        buff[k++] = HEX_DIGITS[byte0 & 0xf];
                }
                result = new String(buff);
        } catch (Exception ex) {
                ex.printStackTrace();
                result = null;
        }
        return result;
}

	/**
	 * Looks up this package's info for the uid that TrafficStats is queried with; if the lookup
	 * fails, appInfo stays null.
	 */
	private AuthManager(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			appInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 1);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 database=FlowDatabase.getInstance(context);
	}
	/**
	 * 获取AuthManager的引用 此处使用单例模式
	 * 
	 * @param context
	 * @return AuthManager
	 */
	public static AuthManager getInstance(Context context) {
		if (instance == null) {
			instance = new AuthManager(context);
		}
		return instance;
	}

	/**
	 * 开始授权验证在验证之间将其它参数提交到服务器
	 * 
	 * @throws JSONException
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public final void authorize() throws ClientProtocolException, IOException, JSONException {
		if (requestToken()) {
			// The baseline is taken only on a fresh authorize, not on refreshToken, so refreshing
			// keeps the session's count running.
			baselineBytes=TrafficStats.getUidRxBytes(appInfo.uid)+TrafficStats.getUidTxBytes(appInfo.uid);
			startTime=new Date();
			if (listener != null) {
				listener.onAuthSuccess();
			}
		} else {
			if (listener != null) {
				listener.onAuthFailed();
			}
		}

	}
	/**
	 * 登出消息  记录使用时长  进入排队数据库里面
	 */
	public final void logout() {
		//退出应用时 记录流量流量   记录时间 
		if (appInfo != null) {
			// For example, a total of 5,000,000 bytes and a baseline of 2,951,200 give 2,048,800
			// bytes, which integer division turns into 2000 KB.
			long total=TrafficStats.getUidRxBytes(appInfo.uid)+TrafficStats.getUidTxBytes(appInfo.uid);
            long used=total-baselineBytes;
           	flowUsedKb=used/1024L;
		}
		// Saved before the reset below so the record keeps this session's values; if appInfo is
		// null, the usage is whatever flowUsedKb currently holds.
		Flow flow=new Flow(flowUsedKb, startTime, new Date());
		database.saveFlow(flow);
		if (listener != null) {
			listener.onAuthCancel();
		}
		// Clearing the token makes CCGClient.isLogin report false, so the next request logs in
		// again.
		flowUsedKb=0;
		baselineBytes=0;
		startTime=null;
		token = null;
	}
	public final long getCurrentFlow(){
		// A zero baseline means authorize has not succeeded since the last logout, so no usage is
		// reported.
		if(baselineBytes==0){
			return 0L;
		}
		return (TrafficStats.getUidRxBytes(appInfo.uid)+TrafficStats.getUidTxBytes(appInfo.uid)-baselineBytes)/1024;
	}
	public final void refreshToken() throws ClientProtocolException, IOException, JSONException {
		requestToken();

	}

	/**
	 * Signs the call with the first 10 hex digits of the MD5 of appId, appKey, userId, the
	 * millisecond timestamp and a fixed suffix, and sends it with no token. A new AuthToken is
	 * built only on the success code; otherwise the current token is kept and false is returned.
	 */
	private boolean requestToken() throws ClientProtocolException, IOException, JSONException {

		boolean flag = false;
		Map<String,String> map=new HashMap<String, String>();
		map.put("appId", appId);
		map.put("appKey",appKey);
		map.put("userId", userId);
		String timeStamp=String.valueOf(System.currentTimeMillis());
		map.put("timeStamp", timeStamp);
		String key=encode(appId+appKey+userId+timeStamp+"www.proxyvendor.example");
		String hashCode=key.substring(0,10);
		map.put("hashCode", hashCode);
		CCGRequest request=new CCGRequest();
		request.setMethod(CCGRequest.Method.GET);
		request.setUrlParams(map);
		request.setUrl("http://203.0.113.10/CCGClientManager/http/"+"auth.do");
		String responseBody=new RequestSender(null).doSyncRequest(request);
		JSONObject respObj=new JSONObject(responseBody);
		int resCode=respObj.getInt("resCode");
		if(resCode==ResultCode.STATUS_SUCCEED){
			token = new AuthToken();
			JSONObject resultObject=respObj.getJSONObject("resObject");
			token.setToken(resultObject.getString("tokenCode"));
			token.setExpiresIn(resultObject.getLong("expDate"));
			token.setRequestTime(System.currentTimeMillis());
			flag=true;
		}else{
			Log.e("TAG", "auth failed ,result code:"+resCode);
		}
		return flag;
	}

	

	private String getAppId() {
		return appId;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	private String getAppKey() {
		return appKey;
	}

	public final void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	private String getUserId() {
		return userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final AuthToken getToken() {
		return this.token;
	}

	public final void clearToken(AuthToken token){
		this.token=null;
	}
	

	public final void setListener(AuthListener listener) {
		this.listener = listener;
	}
	
	
	
}
