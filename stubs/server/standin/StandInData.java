// Part of the local stand-in server (test code, not the app's): its data, read from /standin.json on the
// class path (stubs/data/standin.json), with the look-ups its handlers share.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInData {
	public final JSONObject root;

	StandInData(JSONObject root) {
		this.root = root;
	}

	static StandInData load() throws IOException {
		try (InputStream in = StandInData.class.getResourceAsStream("/standin.json")) {
			if (in == null) {
				throw new IOException("standin.json is not on the class path");
			}
			return new StandInData(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("standin.json: " + e.getMessage());
		}
	}

	/** The array under a top-level key (empty when absent). */
	public JSONArray list(String key) {
		JSONArray a = root.optJSONArray(key);
		return a != null ? a : new JSONArray();
	}

	/** The first object of the list whose field equals value, or null. */
	public JSONObject find(String key, String field, String value) {
		JSONArray a = list(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.optString(field).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * The city a request names by its CityId parameter (the app adds it to every traffic request once
	 * a city is set), the first city when it names none, null for an unknown one.
	 */
	public JSONObject city(Request r) {
		String id = r.param("CityId");
		if (id == null || id.length() == 0) {
			return list("cities").optJSONObject(0);
		}
		return find("cities", "CityId", id);
	}
}
