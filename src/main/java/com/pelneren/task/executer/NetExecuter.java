/*
 * Runs one HTTP exchange through HttpBox on the executer's thread and reports the outcome to the
 * listener. The sequence is prepare, connect, a status check, the content length, then the
 * subclass's analyseData on the response stream. close follows once the exchange has started.
 * isStopped is checked before and after connecting, and while it is set no callback is made.
 */
package com.pelneren.task.executer;

import com.pelneren.io.HttpBox;
import com.pelneren.status.StatusCode;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

public abstract class NetExecuter extends Executer {
	static String TAG = "NetExecuter";

	protected int statusCode;
	protected long length;

	HttpBox messenger;

	public static final int ACTION_GET = 0;
	public static final int ACTION_POST = 1;

	/**
	 * Builds the HttpBox at once. If construction throws, messenger stays null and the error only
	 * appears in the stack trace.
	 */
	public NetExecuter(String url, int type, String content, Header[] headers,
			ExecuterListener el) {
		this.initMessenger(url, type, content, headers);
		this.setExecuterListener(el);
	}

	public NetExecuter(String url, int action, String entity,
			ExecuterListener el) {
		this(url, action, entity, null, el);
	}

	public NetExecuter(ExecuterListener el) {
		this.setExecuterListener(el);
	}

	protected void initMessenger(String url, int type, String content,
			Header[] headers) {

		try {
			messenger = new HttpBox(url, type, content, headers);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void run() {
		if (!prepare())
			return;
		if (isStopped)
			return;

		// Starts as a generic failure code and each branch overwrites it. Only
		// StatusCode.SUCCESSFUL leads to onExecuterFinish; any other value is passed to
		// onExecuterFail.
		int failReason = 12;
		try {
			this.statusCode = connect();
			if (isStopped)
				return;
			if (statusCode == 401) {
				failReason = StatusCode.UNAUHORIZED;
			} else if (this.statusCode / 100 != 2) {
				failReason = 3;
			} else {
				this.length = getContentLength();
				InputStream is = this.messenger.getInputstream();
				if ((is == null)
						|| ((this.result = analyseData(is)) == null)) {
					failReason = StatusCode.NO_DATA;

				} else {
					failReason = StatusCode.SUCCESSFUL;
				}
			}
		} catch (OutOfMemoryError e) {
			failReason = 5;
			e.printStackTrace();
		} catch (IOException e) {
			failReason = 5;
			e.printStackTrace();
		} catch (Throwable t) {
			failReason = 5;
			t.printStackTrace();
		} finally {
			close();
			if (!isStopped && this.executerListener != null)
				if (failReason == StatusCode.SUCCESSFUL)
					this.executerListener.onExecuterFinish(this.result);
				else
					this.executerListener.onExecuterFail(failReason);
		}
	}

	protected boolean prepare() {
		return true;
	}

	public abstract Object analyseData(InputStream inputStream)
			throws IOException;

	int connect() {
		return this.messenger.connect();
	}

	protected long getContentLength() {
		return this.messenger.getContentLength();
	}

	private void close() {
		try {
			if (this.messenger != null)
				this.messenger.close();
		} catch (Exception e) {
		}
	}
}
