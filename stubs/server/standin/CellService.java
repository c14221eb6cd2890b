// Part of the local stand-in server (test code, not the app's): the cell-location service that
// com.ixvelor.helper.PubStaticUtil asks (GET http://traffic.portal.example:8888/cell/locate?bid=&nid=&sid=&
// imei=&imsi=&radio=GSM|cdma). It answers one line: "0,<longitude>,<latitude>" for a cell of the data's
// "cells" (radio, bid, nid, sid), "1" for an unknown one.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public class CellService implements Handler {
	private final StandInData data;

	public CellService(StandInData data) {
		this.data = data;
	}

	@Override
	public Reply handle(Request r) throws Exception {
		JSONArray cells = data.list("cells");
		for (int i = 0; i < cells.length(); i++) {
			JSONObject c = cells.getJSONObject(i);
			if (c.getString("radio").equalsIgnoreCase(String.valueOf(r.param("radio")))
					&& c.getString("bid").equals(r.param("bid")) && c.getString("nid").equals(r.param("nid"))
					&& c.getString("sid").equals(r.param("sid"))) {
				return Reply.text(200, "0," + c.getString("longitude") + "," + c.getString("latitude"));
			}
		}
		return Reply.text(200, "1");
	}
}
