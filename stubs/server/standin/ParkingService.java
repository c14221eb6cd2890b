// Part of the local stand-in server (test code, not the app's): the parking service
// (http://203.0.113.10:8089/services/getParking, namespace http://service.parking.box.com). Its method
// parkings answers one <return> holding, as text, the XML BerthParser reads:
// <parkings><parking><name/><add/><level/><type/><x/><y/></parking>...</parkings>, one lot of the data's
// "parkings" in the request's city within Area metres of latitude/longitude, x the latitude (the data's
// Lng) and y the longitude (Lan); level "1" full, "2" busy, "3" free.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkingService extends SoapService {
	private static final double EARTH_RADIUS = 6378137;
	private final StandInData data;

	public ParkingService(StandInData data) {
		super("http://service.parking.box.com");
		this.data = data;
		method("parkings", this::parkings);
	}

	private String parkings(Request r) throws Exception {
		StringBuilder xml = new StringBuilder("<parkings>");
		for (JSONObject p : near(data, "parkings", r)) {
			xml.append("<parking>").append(element("name", p.getString("Name")))
					.append(element("add", p.getString("Address"))).append(element("level", p.getString("Level")))
					.append(element("type", p.getString("Type"))).append(element("x", p.getString("Lng")))
					.append(element("y", p.getString("Lan"))).append("</parking>");
		}
		return element("return", xml.append("</parkings>"));
	}

	/**
	 * The places of the data's list under key in the request's city (none for an unknown one) that lie
	 * within Area metres of the request's latitude and longitude; a Fault when one of these is missing.
	 */
	static List<JSONObject> near(StandInData data, String key, Request r) throws Exception {
		double lat;
		double lng;
		double area;
		try {
			lat = Double.parseDouble(r.param("latitude"));
			lng = Double.parseDouble(r.param("longitude"));
			area = Double.parseDouble(r.param("Area"));
		} catch (NullPointerException | NumberFormatException e) {
			throw new Fault("Client", "latitude, longitude and Area are required");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONObject city = data.city(r);
		JSONArray all = data.list(key);
		for (int i = 0; city != null && i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (p.getString("CityId").equals(city.getString("CityId"))
					&& distance(lat, lng, p.getDouble("Lng"), p.getDouble("Lan")) <= area) {
				found.add(p);
			}
		}
		return found;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.sin(Math.toRadians(lat1 - lat2) / 2);
		double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a * a
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * b * b));
	}
}
