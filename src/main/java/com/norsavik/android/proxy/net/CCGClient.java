/*
 * Single entry point that keeps an authorization session in step with connectivity before each
 * proxied request. Each of the four request methods first checks the network: when offline it logs
 * out a live session, and when online it logs in if no token exists or refreshes an expired one.
 * Only then does it hand the request to RequestSender with whatever token AuthManager holds. init
 * must supply credentials before the first login, and the Context is kept in a static field shared
 * by all instances.
 */
package com.norsavik.android.proxy.net;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class CCGClient {

	/**
	 * AuthManager控制类
	 */
	private AuthManager auth;

	private  static Context context;

	/**
	 * CCGClient的单例引用
	 */
	private static CCGClient mInstance;

	public CCGClient(Context context) {
		auth = AuthManager.getInstance(context);
		this.context = context;
		database = FlowDatabase.getInstance(context);
	}

	private String appId;
	private String appKey;
	private String userId;

	FlowDatabase database;
	/**
	 * Only stores the credentials for a later login; the charset is written to a static
	 * RequestSender field, so it affects every sender.
	 */
	public void init(String appId, String appKey, String userId,
			String httpCharSet) {
		this.appId = appId;
		this.appKey = appKey;
		this.userId = userId;
		RequestSender.charSet = httpCharSet;
	}
	/**
	 * 获取CCGClient引用对象
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static CCGClient getInstance(Context context) {
		// Synchronized so that concurrent first calls share one instance; the context from the
		// first call is the one kept.
		if (mInstance == null) {
			mInstance = new CCGClient(context);
		}
		return mInstance;
	}

	/**
	 * 实现异步流程的方法
	 * 
	 * @param request
	 * @param callback
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public void doAsyncRequest(final CCGRequest request, final CallBack callback)
			throws ClientProtocolException, IOException, JSONException {
		// The login runs on a worker thread; the request is then sent from the calling thread,
		// whose Looper RequestSender needs.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				try {
					if(!NetworkState.isConnected(context)){
						if(isLogin()){
							loginOut();
						}
						
					}else if(!isLogin()){                                                   
							login();
						}else if(isAuthorizeExpired()){
							refreshToken();
						}
				} catch (final Exception e) {
					// Any failure in the session steps is reported through the handler as
					// onFailed("error", message), and the return skips sending the request.
					handler.post(new Runnable() {
						public void run() {
							if (callback != null) {
								callback.onFailed("error", e.getMessage());
							}
						}
					});
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						new RequestSender(auth.getToken()).doAsyncRequest(request, callback);
					}
				});
			}
		}.start();
	}

	/**
	 * 同步请求CCG
	 * 
	 * @param request
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public String doSyncRequest(CCGRequest request)
			throws ClientProtocolException, IOException, JSONException {
		if(!NetworkState.isConnected(context)){
			if(isLogin()){
				loginOut();
			}
			
		}else if(!isLogin()){
				login();
			}else if(isAuthorizeExpired()){
				refreshToken();
			}
		// The token may be null here: after an offline logout or a failed login, the request is
		// built without one.
		return new RequestSender(auth.getToken()).doSyncRequest(request);
	}

	/**
	 * 同步请求接入服务器地址
	 * 
	 * @param host
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public HttpHost doSyncSocketAddressForLogin(HttpHost host)
			throws ClientProtocolException, IOException, JSONException {
		if(!NetworkState.isConnected(context)){
			if(isLogin()){
				loginOut();
			}
			
		}else if(!isLogin()){
				login();
			}else if(isAuthorizeExpired()){
				refreshToken();
			}
		return new RequestSender(auth.getToken())
				.doSyncSocketAddressForLogin(host);
	}

	/**
	 * 同步请求返回工作服务器地址
	 * 
	 * @param host
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public HttpHost doSyncSocketAddressForWork(HttpHost host)
			throws ClientProtocolException, IOException, JSONException {
		if(!NetworkState.isConnected(context)){
			if(isLogin()){
				loginOut();
			}
			
		}else if(!isLogin()){
				login();
			}else if(isAuthorizeExpired()){
				refreshToken();
			}
		return new RequestSender(auth.getToken())
				.doSyncSocketAddressForWork(host);
	}

	/**
	 * CCG授权登录
	 * 启动代理模式
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public void login() throws ClientProtocolException, IOException,
			JSONException {
		Log.d("TAG","进入代理模式");
		// Clears any old token before authorizing, so a failed authorize leaves the client logged
		// out and the next request tries to log in again.
		auth.clearToken(null);
		auth.setAppId(appId);
		auth.setAppKey(appKey);
		auth.setUserId(userId);
		auth.authorize();

	}
	
	public long getCurrentFlow(){
		return auth.getCurrentFlow();
	}
	public List<Flow> getHistoryFlow(Date startDate){
		// Returns flows that AuthManager.logout stored in the shared FlowDatabase.
		return database.queryFlows(startDate);
	}
	/**
	 * 刷新授权token 
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	private void refreshToken() throws ClientProtocolException, IOException,
			JSONException {
		// Keeps the traffic baseline and start time; only the token is replaced.
		auth.refreshToken();
	}

	/**
	 * 判断authorize token是否过期
	 * 
	 * @return true if authorize token expired, otherwise return false;
	 */
	public boolean isAuthorizeExpired() {
		// Expiry is pulled one second early: requestTime 1,000,000 ms with expiresIn 3600 gives
		// 1,000,000 + 3,599,000 = 4,599,000 ms. This needs a non-null token, and the request
		// methods call it only after isLogin is true.
		long expiryTime = (auth.getToken().getRequestTime() + ((auth.getToken()
				.getExpiresIn() - 1) * 1000));

		return System.currentTimeMillis() > expiryTime;
	}
	public void setLoginListener(AuthListener listener){
		if(auth!=null){
			auth.setListener(listener);
		}
	}
	public void loginOut() {
		Log.d("TAG","退出代理模式");
		auth.logout();
	}
	public boolean isLogin(){
		if(auth.getToken()!=null){
			return true;
		}
		return false;
	}

}
