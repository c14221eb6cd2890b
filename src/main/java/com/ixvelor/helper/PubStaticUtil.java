package com.ixvelor.helper;

import android.util.Log;

import com.pelneren.tytraffic.util.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Position of the phone from its serving cell, asked of the cell-location service.
 */
public class PubStaticUtil {

	private static final String CELL_URL = "http://traffic.portal.example:8888/cell/locate";

	/**
	 * GET CELL_URL?bid=&nid=&sid=&imei=&imsi=&radio= (bid the cell or base station id, nid the LAC
	 * or network id, sid the system id, "0" for GSM; radio "GSM" or "cdma"). The reply is one line
	 * of text, "0,<longitude>,<latitude>" for a known cell and "1" for an unknown one. Null when the
	 * service can't be reached.
	 */
	public static String getGpsInfo(String bid, String nid, String sid, String imei, String imsi, String radio) {
		HttpURLConnection con = null;
		try {
			// Each value is URL-encoded so a '&' or '=' in it can't split the query.
			String query = "?bid=" + encode(bid) + "&nid=" + encode(nid) + "&sid=" + encode(sid)
					+ "&imei=" + encode(imei) + "&imsi=" + encode(imsi) + "&radio=" + encode(radio);
			con = (HttpURLConnection) new URL(CELL_URL + query).openConnection();
			// An HTTP error status makes getInputStream throw, so it also ends as null.
			InputStream in = con.getInputStream();
			try {
				String reply = StringHelper.toString(in, "UTF-8");
				// trim drops the line end, so parseData can compare the first field with "0".
				return reply == null ? null : reply.trim();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w("TYTRAFFIC", "cell location failed: " + e);
			return null;
		} finally {
			if (con != null) {
				// Runs on every path, also after an exception.
				con.disconnect();
			}
		}
	}

	/**
	 * Three fields: [1] longitude and [2] latitude of a reply "0,<longitude>,<latitude>"; all null
	 * for any other reply or null.
	 */
	public static String[] parseData(String data) {
		// Length 3 either way, so callers can index [1] and [2] without a length check.
		String[] pos = new String[3];
		if (data != null) {
			String[] fields = data.split(",");
			// E.g. "0,120.2,30.2" gives ["0", "120.2", "30.2"]; "1" or a fourth field leaves all
			// nulls.
			if (fields.length == 3 && fields[0].equals("0")) {
				pos = fields;
			}
		}
		return pos;
	}

	// a missing id (null) is sent empty
	private static String encode(String value) throws UnsupportedEncodingException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
