/*
 * Static helpers that build signed calls to the auth, order and order-query endpoints and turn the
 * JSON replies into response objects. Each helper stamps the current millisecond time and hashes
 * the identifying fields, that time and a fixed suffix through StringHelper.getHashcode. It then
 * sends the fields together with the hash. excuteAccred talks to the server directly with
 * HttpClient, while the others go through CCGClient.doSyncRequest, which first brings the proxy
 * session up to date. Each helper returns null for a null request, and otherwise a response object
 * filled only as far as the reply was read; I/O and JSON errors are printed, not thrown.
 */
package com.sydarex.request.queen;

import android.content.Context;
import android.util.Log;

import com.norsavik.android.proxy.net.CCGClient;
import com.norsavik.android.proxy.net.CCGRequest;
import com.norsavik.android.proxy.net.CallBack;
import com.ixvelor.request.AccredRequest;
import com.ixvelor.request.OrderRequest;
import com.ixvelor.request.SelectRequest;
import com.ixvelor.response.AccredResponse;
import com.ixvelor.response.OrderResponse;
import com.ixvelor.response.SelectResponse;
import com.pelneren.status.ResultCode;
import com.pelneren.tytraffic.util.PhoneHelper;
import com.pelneren.tytraffic.util.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
	public static AccredResponse excuteAccred(Context context,AccredRequest req){
		AccredResponse response=null;
		if(req==null){
			return response;
		}else{
			response=new AccredResponse();
		}
		String baseUrl="http://203.0.113.10:8001/CCGClientManager/http/auth.do";
		Map<String,String> params=new HashMap<String,String>();
		// The same timestamp string is hashed and sent, so the sent hash matches the sent time.
		String time=String.valueOf(System.currentTimeMillis());
		StringBuilder stringBuilder=new StringBuilder();
		String hashCodeString=stringBuilder.append(req.getAppId()).append(req.getAppkey())
		.append(req.getUserid()).append(time).append("www.proxyvendor.example").toString();
		String hashCode=StringHelper.getHashcode(hashCodeString);
		params.put("userId", req.getUserid());
		params.put("appKey",req.getAppkey());
		params.put("appId",req.getAppId());
		params.put("hashCode",hashCode);
		params.put("timeStamp",time);
		StringBuffer urlBuffer=new StringBuffer();
		urlBuffer.append(baseUrl).append("?");
		urlBuffer.append("appId").append("=").append(req.getAppId()).append("&");
		// The GET query is built field by field; its "Ismi" field carries the value of
		// PhoneHelper.getIMEI.
		urlBuffer.append("Ismi").append("=").append(PhoneHelper.getIMEI(context)).append("&");
		urlBuffer.append("appKey").append("=").append(req.getAppkey()).append("&");
		urlBuffer.append("userId").append("=").append(req.getUserid()).append("&");
		urlBuffer.append("timeStamp").append("=").append(time).append("&");
		urlBuffer.append("hashCode").append("=").append(hashCode);
	    Log.d("url", "url=="+baseUrl);
	    // Only baseUrl is logged above; url holds the complete request address with the query.
	    String url=urlBuffer.toString();
		try {
			HttpClient httpClient=new DefaultHttpClient();
			// Routes through the JVM http.proxyHost setting when it is present, with
			// http.proxyPort defaulting to 80; without it no proxy is set.
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, System.getProperty("http.proxyHost") == null ? null : new HttpHost(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80)));
			HttpGet httpGet=new HttpGet(url);
			HttpResponse httpResponse=httpClient.execute(httpGet);
			Log.d("url", "code=="+httpResponse.getStatusLine().getStatusCode());
			// Only an HTTP 200 reply is parsed; any other status returns the response with its
			// fields as constructed.
			if(httpResponse.getStatusLine().getStatusCode()==200){
				InputStream is=httpResponse.getEntity().getContent();
				String body=StringHelper.toString(is,"utf-8");
				Log.d("url", "body received");
				JSONObject jsonObject=new JSONObject(body);
				// optInt yields 0 when resCode is absent.
				response.setResponseCode(jsonObject.optInt("resCode"));
				// Token, expiry and server addresses are read only for the success code; other
				// codes leave just responseCode set.
				if(response.getResponseCode()==ResultCode.STATUS_SUCCEED){
					JSONObject resObject=jsonObject.optJSONObject("resObject");
					response.setExpDate(resObject.optString("expDate"));
					response.setToken(resObject.optString("tokenCode"));
					JSONArray appSocketList=resObject.optJSONArray("appSocketList");
					// Only the first entry of appSocketList supplies the CCG and SP server
					// addresses; an empty list throws JSONException, which lands in the catch
					// below with the code already set.
					JSONObject appsocketitem=appSocketList.getJSONObject(0);
					response.setCCGServerIp(appsocketitem.optString("socketCCGServerIp"));
					response.setCCGServerPort(appsocketitem.optString("socketCCGServerPort"));
					response.setSpServerIp(appsocketitem.optString("socketSpServerIp"));
					response.setSpServerPort(appsocketitem.optString("socketSpServerPort"));
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The response is returned even after a caught error, with its fields filled up to the
		// failing step.
		return response;
	}
	/**
	 * Same auth call as excuteAccred, but sent as a POST through the client, with the IMSI under
	 * "Ismi". It runs synchronously: the callback is invoked directly with the reply, so its
	 * onFailed is never reached from here.
	 */
	public static AccredResponse  asyAccred(Context context,AccredRequest req,CCGClient client){
		
		AccredResponse response=null;
		if(req==null){
			return response;
		}else{
			response=new AccredResponse();
		}
		String baseUrl="http://203.0.113.10:8001/CCGClientManager/http/auth.do";
		Map<String,String> params=new HashMap<String,String>();
		String time=String.valueOf(System.currentTimeMillis());
		StringBuilder stringBuilder=new StringBuilder();
		String hashCodeString=stringBuilder.append(req.getAppId()).append(req.getAppkey())
		.append(req.getUserid()).append(time).append("www.proxyvendor.example").toString();
		String hashCode=StringHelper.getHashcode(hashCodeString);
		params.put("userId", req.getUserid());
		params.put("Ismi",PhoneHelper.getIMSI(context));
		params.put("appKey",req.getAppkey());
		params.put("appId",req.getAppId());
		params.put("hashCode",hashCode);
		params.put("timeStamp",time);
		CCGRequest ccgRequest=new CCGRequest();
		ccgRequest.setMethod(CCGRequest.Method.POST);
		ccgRequest.setUrlParams(params);
		ccgRequest.setUrl(baseUrl);
		try {
			// The callback fills the very object that is returned, through this final alias.
			final AccredResponse accredResponse=response;
			CallBack callBack=new CallBack() {
				
				@Override
				public void onSuccess(String responseData) {
					Log.d("url", "success_body received");
					try {
						JSONObject	jsonObject = new JSONObject(responseData);
						accredResponse.setResponseCode(jsonObject.optInt("resCode"));
						if(accredResponse.getResponseCode()==ResultCode.STATUS_SUCCEED){
							JSONObject resObject=jsonObject.optJSONObject("resObject");
							accredResponse.setExpDate(resObject.optString("expDate"));
							accredResponse.setToken(resObject.optString("tokenCode"));
							JSONArray appSocketList=resObject.optJSONArray("appSocketList");
							JSONObject appsocketitem=appSocketList.getJSONObject(0);
							accredResponse.setCCGServerIp(appsocketitem.optString("socketCCGServerIp"));
							accredResponse.setCCGServerPort(appsocketitem.optString("socketCCGServerPort"));
							accredResponse.setSpServerIp(appsocketitem.optString("socketSpServerIp"));
							accredResponse.setSpServerPort(appsocketitem.optString("socketSpServerPort"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}  
					
					
				}
				
				@Override
				public void onFailed(String error_code, String error_msg) {
				}
			};
			// answered on this thread, so the response is filled when it is returned
			callBack.onSuccess(client.doSyncRequest(ccgRequest));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
		
		
	}
	/**
	 * Signs appId, userId and the timestamp (no appKey), posts to order.do, and keeps resObject as
	 * raw text.
	 */
	public static OrderResponse excuteOrder(
			OrderRequest req, CCGClient client) {
		OrderResponse response=null;
		if(req==null){
			return response;
		}else{
			response=new OrderResponse();
		}
		HashMap<String, String> params=new HashMap<>();
		//appid
		params.put("appId", req.getAppid());
		Log.d("han", "appid"+req.getAppid());
		//userid
		String userid=req.getUserid();
		params.put("userId", userid);
		Log.d("han", "userid"+userid);
		//时间
		String timestamp=String.valueOf(System.currentTimeMillis());
		params.put("timeStamp", timestamp);
		Log.d("han", "timestamp"+timestamp);
		// String.valueOf turns a null appId into the text "null", so the hash still gets a string.
		String allstr=new StringBuilder(String.valueOf(req.getAppid())).append(userid).append(timestamp).append("www.proxyvendor.example").toString();
		String hashcode=StringHelper.getHashcode(allstr);
		//hashcode
		params.put("hashCode", hashcode);
		Log.d("han", "hashcode"+hashcode);
		
		CCGRequest ccgRequest=new CCGRequest();
		ccgRequest.setUrlParams(params);
		
		ccgRequest.setMethod(CCGRequest.Method.POST);
		ccgRequest.setUrl("http://203.0.113.10/CCGClientManager/http/"+"order.do");
		 try {
			// doSyncRequest may first log out, log in or refresh the token through CCGClient
			// before posting.
			String body=client.doSyncRequest(ccgRequest);
			Log.d("han", "body"+body);
			JSONObject jsonObject=new JSONObject(body);
			// getInt and getString throw JSONException on a missing key; when only resObject is
			// absent, the code stays set and the data stays unset.
			response.setResponseCode(jsonObject.getInt("resCode"));
			response.setResponseData(jsonObject.getString("resObject"));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * Signs only the order id and timestamp and posts to qryOrder.do.
	 */
	public static SelectResponse excuteSelect(
			SelectRequest req, CCGClient client) {
		SelectResponse response=null;
		if(req==null){
			return response;
		}else{
			response=new SelectResponse();
		}
		HashMap<String, String> params=new HashMap<>();
		//订单编号
		String orderid=req.getOrderid();
		params.put("orderId", orderid);
		//时间戳
		String timestamp=String.valueOf(System.currentTimeMillis());
		params.put("timeStamp", timestamp);
		//hashcode
		String allstr=new StringBuilder(String.valueOf(req.getOrderid())).append(timestamp).append("www.proxyvendor.example").toString();
		String hashcode=StringHelper.getHashcode(allstr);
		params.put("hashCode", hashcode);
		
		
		CCGRequest ccgRequest=new CCGRequest();
		ccgRequest.setUrlParams(params);
		ccgRequest.setUrl("http://203.0.113.10/CCGClientManager/http/qryOrder.do");
		ccgRequest.setMethod(CCGRequest.Method.POST);
		final SelectResponse selectResponse=response;
		try {
			CallBack callBack=new CallBack() {
					@Override
					public void onSuccess(String responseData) {
						// Parse errors here are swallowed inside the callback and never reach the
						// outer catch blocks, leaving unset whatever was not yet read.
						try {
							JSONObject jsonObject=new JSONObject(responseData);
							selectResponse.setResponseCode(jsonObject.getInt("resCode"));
							selectResponse.setResponseData(jsonObject.getString("resObject"));
						} catch (Exception e) {
							
						}
						
					}

					@Override
					public void onFailed(String error_code, String error_msg) {
						Log.d("SelectResponse","error_msg"+error_code+":"+error_msg);
					}
				};
			// answered on this thread, so the response is filled when it is returned
			callBack.onSuccess(client.doSyncRequest(ccgRequest));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	//动态获取url方法
	public static String getUrl(String baseUrl,Map<String,String> params){
		StringBuffer urlBuffer=new StringBuffer();
		urlBuffer.append(baseUrl);
		urlBuffer.append("?");
		Set<Entry<String, String>> keys=params.entrySet();
		Iterator<Entry<String, String>>iterator=keys.iterator();
		while(iterator.hasNext()){
			Entry<String, String> entry=iterator.next();
			urlBuffer.append(entry.getKey());
			urlBuffer.append("=");
			urlBuffer.append(entry.getValue());
			urlBuffer.append("&");
		}
		String urlString=urlBuffer.toString();
		String url=urlString.substring(0, urlString.length()-1);
		Log.d("url", "url=="+url);
		return url;
	}
	
}
