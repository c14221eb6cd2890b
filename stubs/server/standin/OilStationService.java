// Part of the local stand-in server (test code, not the app's): the petrol service
// (http://203.0.113.10:8089/services/getOilStationAllList, namespace http://service.oilStation.box.com).
// Its method oilStations answers one <return> holding, as text, the JSON JsonParerStation reads:
// "ResultCode" "0" and OilList, one station of the data's "oilStations" in the request's city within
// Area metres of latitude/longitude, with name, address, lng (the latitude, the data's Lng) and lan
// (the longitude, Lan).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public class OilStationService extends SoapService {
	private final StandInData data;

	public OilStationService(StandInData data) {
		super("http://service.oilStation.box.com");
		this.data = data;
		method("oilStations", this::oilStations);
	}

	private String oilStations(Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject s : ParkingService.near(data, "oilStations", r)) {
			list.put(new JSONObject().put("name", s.getString("Name")).put("address", s.getString("Address"))
					.put("lng", s.getString("Lng")).put("lan", s.getString("Lan")));
		}
		return element("return", ok().put("OilList", list));
	}
}
