/*
 * Sends HTTP GET and POST requests described by CCGRequest through one lazily built, process-wide
 * Apache HttpClient and returns the response body as text. The blocking doSyncRequest and the
 * threaded doAsyncRequest both go through executeRequest. It routes through an HTTP proxy when
 * this sender holds an AuthToken or the http.proxyHost system property is set, and it adds the
 * token as a token_id header. The static charSet is shared by all senders and is read for URL
 * encoding, request bodies, response decoding and the client's content charset, so it must be
 * assigned before the first request.
 */
package com.norsavik.android.proxy.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import com.norsavik.android.proxy.net.CCGRequest.Method;

public final class RequestSender {
	public static String charSet;
	private static HttpClient httpClient;
	/**
	 * When this is null, no token header is sent and the login and work socket helpers return
	 * their default hosts.
	 */
	private AuthToken accessToken;

	/**
	 * HTTP链接连接的超时设置，以毫秒为单位，为10秒
	 */
	private static final int connectTimeout = 1000 * 10;

	/**
	 * HTTP请求的超时设置，以毫秒为单位，为10秒
	 */
	private static final int socketTimeout = 1000 * 10;

	/**
	 * 最大连接总数，为10个
	 */
	private static final int maxTotalConnections = 10;

	public RequestSender(AuthToken accessToken) {
		this.accessToken = accessToken;
	}

	public final String doSyncRequest(CCGRequest request) throws ClientProtocolException, IOException {
		String responseData = null;
		// Exceptions from the request reach the caller; any status code returns the decoded body,
		// and only 200 is logged at debug level.
		HttpResponse response = executeRequest(request);
		int statusCode = response.getStatusLine().getStatusCode();
		responseData = entityToString(response.getEntity());
		if (statusCode == 200) {
			Log.d("http client", "http:responseData: " + responseData);
		} else {
			Log.e("http client", "Http error :http status code: " + statusCode + " response entity:" + responseData);
		}
		return responseData;
	}

	/**
	 * Runs the request on a new thread and delivers the result through a Handler created on the
	 * calling thread, so the caller needs a Looper. Each call has its own handler.
	 */
	public final void doAsyncRequest(final CCGRequest request, final CallBack callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				final Bundle bundle = msg.getData();
				final String responseData = bundle.getString("body");
				final int statusCode = bundle.getInt("statusCode");

				// With a null callback, the result is dropped after it reaches this thread.
				if (callback != null) {
					// -1 is the marker the worker thread sets when executeRequest or decoding
					// threw; the body then holds the exception message.
					if (-1 == statusCode) {
						callback.onFailed("error", responseData);
						return;
					}
					if (statusCode == 200) {
						Log.d("http client", "http:responseData: " + responseData);
						callback.onSuccess(responseData);
					} else {
						Log.e("http client", "Http error :http status code: " + statusCode + " response entity:"
								+ responseData);
						callback.onFailed(String.valueOf(statusCode), responseData);
					}
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				// The worker never calls the callback itself; it only posts a Message, so the
				// callback runs on the handler's thread.
				Message message = new Message();
				Bundle bundle = new Bundle();
				HttpResponse response;
				try {
					response = executeRequest(request);
					int statusCode = response.getStatusLine().getStatusCode();
					String responseData = entityToString(response.getEntity());
					bundle.putInt("statusCode", statusCode);
					bundle.putString("body", responseData);
					message.setData(bundle);
					handler.sendMessage(message);
				} catch (Exception e) {
					bundle.putInt("statusCode", -1);
					bundle.putString("body", e.getMessage());
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * The proxy parameter is set on each request, not on the shared client, so it follows whether
	 * this sender holds a token.
	 */
	private HttpResponse executeRequest(CCGRequest request) throws ClientProtocolException, IOException {
		httpClient = getHttpClient();
		HttpParams params = new BasicHttpParams();
		// The proxy host and port come from the http.proxyHost and http.proxyPort system
		// properties, each falling back to a fixed value, with port 80 when the port property is
		// absent.
		if (accessToken != null || System.getProperty("http.proxyHost") != null) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(System.getProperty("http.proxyHost", "203.0.113.10"), Integer.getInteger("http.proxyPort", 80)));
		} else {
			params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}

		// 拼URL
		String url = request.getUrl();
		Map<String, String> urlParams = request.getUrlParams();
		StringBuffer paramsStr = new StringBuffer();
		// Parameters join in the map's iteration order, keys as given and values URL-encoded in
		// charSet; for example, {q: "a b"} with UTF-8 gives url?q=a+b. An empty or null map leaves
		// the URL unchanged.
		if (urlParams != null && urlParams.size() > 0) {
			Iterator<Entry<String, String>> itr = urlParams.entrySet().iterator();
			while (itr.hasNext()) {
				Entry<String, String> param = itr.next();
				paramsStr.append(param.getKey()).append("=")
						.append(URLEncoder.encode(param.getValue().toString(), charSet));
				if (itr.hasNext()) {
					paramsStr.append("&");
				}
			}

		}

		StringBuffer urlStr = new StringBuffer();
		urlStr.append(url);
		if (paramsStr.length() > 0) {
			urlStr.append("?" + paramsStr);
		}

		HttpResponse response;
		if (request.getMethod() == Method.GET) {
			// Get 请求
			HttpGet get = new HttpGet(URI.create(urlStr.toString()));
			get.setParams(params);
			if (accessToken != null) {
				get.addHeader("token_id", accessToken.getToken());
			}
			response = httpClient.execute(get);
		} else {
			// Post请求
			File file = request.getFileParam();
			String bodyData = request.getBodyData();
			HttpPost post = new HttpPost(URI.create(urlStr.toString()));
			post.setParams(params);
			// A file takes precedence over body data; when neither is present, or the body is
			// empty, the POST carries no entity.
			if (file != null) { // 文件
				FileEntity fileEntity = new FileEntity(file, "binary/octet-stream");
				post.setEntity(fileEntity);
			} else {
				if (null != bodyData && !bodyData.equals("")) {
					byte[] requestBody = bodyData.getBytes(charSet);
					InputStream inStream = new ByteArrayInputStream(requestBody);
					// Body text is encoded with charSet and sent with its exact byte length.
					InputStreamEntity reqEntity = new InputStreamEntity(inStream, requestBody.length);
					post.setEntity(reqEntity);
				}
			}
			if (accessToken != null) {
				post.addHeader("token_id", accessToken.getToken());
			}
			response = httpClient.execute(post);
		}
		return response;
	}

	private static String entityToString(HttpEntity entity) throws IOException {
		// Reads the whole entity into memory and decodes it with the shared charSet.
		return new String(EntityUtils.toByteArray(entity), charSet);
	}

	/**
	 * 线程安全的httpclent对象
	 */
	private static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams httpParams = new BasicHttpParams();
			// 1000 ms is how long a request waits for a free pooled connection, separate from the
			// 10 s connect and read timeouts.
			ConnManagerParams.setTimeout(httpParams, 1000);
			HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
			// The per-route limit is 10000, so the total cap of 10 bounds every route as well.
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(10000);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
			ConnManagerParams.setMaxTotalConnections(httpParams, maxTotalConnections);
			// Expect-continue is on and stale checking is off, so a pooled connection is reused
			// without a liveness probe before sending.
			HttpProtocolParams.setUseExpectContinue(httpParams, true);
			HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, charSet);
			HttpConnectionParams.setTcpNoDelay(httpParams, true);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager tcm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			httpClient = new DefaultHttpClient(tcm, httpParams);
		}
		return httpClient;
	}

	/**
	 * 获取Login的连接地址
	 */
	public final HttpHost doSyncSocketAddressForLogin(HttpHost defaultSocketHost) {
		// Returns the caller's host unless a token is held, in which case a fixed host on port
		// 5100 is used.
		HttpHost login = defaultSocketHost;
		if (accessToken != null) {
			login = new HttpHost("203.0.113.20", 5100);
		}
		return login;
	}

	/**
	 * 获取Work的连接地址
	 */
	public final HttpHost doSyncSocketAddressForWork(HttpHost defaultSocketHost) {
		// Same rule as the login address, with port 4200 when a token is held.
		HttpHost work = defaultSocketHost;
		if (accessToken != null) {
			work = new HttpHost("203.0.113.20", 4200);
		}
		return work;
	}

}
