package com.pelneren.io;

import com.pelneren.task.executer.NetExecuter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;

/**
 * One HTTP exchange for NetExecuter over HttpURLConnection, so the system proxy setting applies:
 * type 0 GET, 1 POST with the body in UTF-8.
 */
public class HttpBox {

	private final HttpURLConnection connection;
	private final int type;
	private final String body;
	private InputStream inputStream;

	public HttpBox(String url, int type, String body, Header[] headers) throws IOException {
		// This only prepares the connection; nothing is sent until connect().
		this.connection = (HttpURLConnection) new URL(url).openConnection();
		this.type = type;
		this.body = body;
		if (headers != null) {
			for (Header header : headers) {
				connection.addRequestProperty(header.getName(), header.getValue());
			}
		}
	}

	/**
	 * Sends the request and returns the HTTP status. A failure to connect or send is thrown
	 * unchecked, for NetExecuter to report as an exception.
	 */
	public int connect() {
		try {
			// Any type other than ACTION_POST goes out as GET, the default method.
			if (type == NetExecuter.ACTION_POST) {
				connection.setRequestMethod("POST");
				// Must come before getOutputStream, which otherwise throws.
				connection.setDoOutput(true);
				OutputStream os = connection.getOutputStream();
				if (body != null) {
					os.write(body.getBytes("UTF-8"));
				}
				// Closing ends the body; a null body sends an empty POST.
				os.close();
			}
			// An error status such as 404 is returned, not thrown; getInputstream then throws.
			return connection.getResponseCode();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public long getContentLength() {
		// -1 when the reply gives no length, e.g. a chunked reply.
		return connection.getContentLength();
	}

	public InputStream getInputstream() throws IOException {
		inputStream = connection.getInputStream();
		return inputStream;
	}

	public void close() throws IOException {
		if (inputStream != null) {
			inputStream.close();
		}
		connection.disconnect();
	}

}
