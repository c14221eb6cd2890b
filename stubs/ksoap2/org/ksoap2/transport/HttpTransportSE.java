// A small stand-in for the ksoap2 library (org.ksoap2.transport.HttpTransportSE), with only the members
// this app calls: POSTs the envelope with java.net.HttpURLConnection (so the JVM's proxy setting applies)
// and reads the reply into the envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	/**
	 * debug is never read in this stub; in ksoap2 it makes call() keep requestDump and
	 * responseDump.
	 */
	public boolean debug;
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** Sends the envelope's bodyOut and sets its bodyIn; throws IOException on an HTTP error status. */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] body = envelope.write().getBytes("UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			c.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
			c.setFixedLengthStreamingMode(body.length);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
			int status = c.getResponseCode();
			// a SOAP Fault comes with status 500
			InputStream in = status == 500 ? c.getErrorStream() : status < 300 ? c.getInputStream() : null;
			if (in == null) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			try {
				envelope.parse(in);
			} catch (XmlPullParserException e) {
				if (status == 500) {
					throw new IOException("HTTP request failed, HTTP status: 500");
				}
				throw e;
			} finally {
				in.close();
			}
		} finally {
			c.disconnect();
		}
	}
}
