/*
 * Fixed settings kept as private static fields: a key, a proxy host and port, an auth URL and the
 * status code 503.
 */
package com.norsavik.android.proxy.net;

public abstract class ProxyConfig {
	private static String KEY = "www.proxyvendor.example";
	private static String PROXY_HOST = "203.0.113.10";
	private static int PROXY_PORT = 80;
	private static String AUTH_URL = "http://203.0.113.11/CCGClientManager/http/auth.do";
	private static int HTTP_SERVICE_UNAVAILABLE = 503;
}
