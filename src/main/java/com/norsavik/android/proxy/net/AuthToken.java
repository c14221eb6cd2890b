/*
 * Holds one session token with its server-given lifetime and the local time it was requested;
 * CCGClient reads expiresIn as seconds and requestTime as epoch milliseconds.
 */
package com.norsavik.android.proxy.net;

public final class AuthToken {

	private String token;
	private long expiresIn;
	private long requestTime;
	
	public final String getToken() {
		return this.token;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final long getExpiresIn() {
		return this.expiresIn;
	}

	public final void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}
	
	public final long getRequestTime() {
		return this.requestTime;
	}

	public final void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}
	
}
