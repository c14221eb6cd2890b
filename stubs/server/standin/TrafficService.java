// Part of the local stand-in server (test code, not the app's): the traffic portal's SOAP service
// (http://traffic.portal.example:8888/Service.asmx, namespace http://tempuri.org/). Each method answers
// one <{method}Result> holding JSON with "ResultCode" "0", or another code and "ResultDesc", computed from
// the request's parameters and the data (cities, webUsers, subscribers, zones, buss, cameras, pictures).
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficService extends SoapService {
	private final StandInData data;
	private final Set<String> registered = Collections.synchronizedSet(new HashSet<String>());
	/** Each videoRecord accepted: UserNo, Puid, CityId. */
	public final List<String[]> videoRecords = Collections.synchronizedList(new ArrayList<String[]>());
	/** Each OilRecord3 accepted (a petrol station's marker tapped): UserNo, OilName, IMSI, CityId. */
	public final List<String[]> oilRecords = Collections.synchronizedList(new ArrayList<String[]>());

	/** Each submitData accepted (a session's traffic at logout): UserNo, MOData, MTData, CityId, IMSI. */
	public final List<String[]> flows = Collections.synchronizedList(new ArrayList<String[]>());
	/** Each userStatus accepted: UserNo, Status, Model, Lng, Lat. */
	public final List<String[]> statuses = Collections.synchronizedList(new ArrayList<String[]>());

	public TrafficService(StandInData data) {
		super("http://tempuri.org/");
		this.data = data;
		json("submitData", this::submitData);
		json("userStatus", this::userStatus);
		json("getRecentUpdateTime", this::recentUpdateTime);
		json("getAllWebUser", this::allWebUser);
		json("LoginSubmitSSO", this::login);
		json("Registe", this::registe);
		json("getVideoAllList", this::videoAllList);
		json("getImageInfo", this::imageInfo);
		json("getAreaList", this::areaList);
		json("getBussList", this::bussList);
		json("getVideoList", this::videoList);
		json("getBussListDetail", this::bussListDetail);
		json("getVideoSearchList", this::videoSearchList);
		json("videoRecord", this::videoRecord);
		json("OilRecord3", this::oilRecord3);
	}

	/** The request's city; an unknown one is refused. */
	private JSONObject city(Request r) throws Exception {
		JSONObject city = data.city(r);
		if (city == null) {
			throw new Refused("1", "没有该城市的数据");
		}
		return city;
	}

	private JSONObject recentUpdateTime(Request r) throws Exception {
		JSONObject city = city(r);
		JSONObject o = ok().put("CityId", city.getString("CityId"));
		for (String k : new String[] { "AreaUpdateTime", "BussUpdateTime", "AllVideoUpdateTime" }) {
			o.put(k, city.getString(k));
		}
		return o;
	}

	private JSONObject allWebUser(Request r) throws Exception {
		JSONArray users = new JSONArray();
		JSONArray all = data.list("webUsers");
		for (int i = 0; i < all.length(); i++) {
			JSONObject u = all.getJSONObject(i);
			JSONObject o = new JSONObject();
			for (String k : new String[] { "CityId", "UserName", "Pwd", "KeyName", "Class", "WebUrl", "VAUUrl" }) {
				o.put(k, u.getString(k));
			}
			users.put(o);
		}
		return ok().put("UserList", users);
	}

	/** The user is the subscriber of the SIM's IMSI, else the Mobile sent; Info is the city's notice. */
	private JSONObject login(Request r) throws Exception {
		JSONObject city = city(r);
		String imsi = r.param("IMSI") == null ? "" : r.param("IMSI");
		JSONObject sub = data.find("subscribers", "IMSI", imsi);
		String mobile = sub != null ? sub.getString("Mobile") : r.param("Mobile");
		JSONObject u = new JSONObject().put("UserName", mobile == null ? "" : mobile).put("IMSI", imsi)
				.put("DownloadUrl", city.getString("DownloadUrl")).put("Info", city.optString("Info"));
		return ok().put("UserList", new JSONArray().put(u));
	}

	private JSONObject registe(Request r) throws Exception {
		String mobile = r.param("Mobile");
		if (mobile == null || mobile.length() == 0) {
			throw new Refused("1", "手机号不能为空");
		}
		if (!registered.add(mobile)) {
			throw new Refused("2", "该用户已注册");
		}
		return new JSONObject().put("ResultCode", "0").put("ResultDesc", "success");
	}

	private List<JSONObject> cameras(JSONObject city) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = data.list("cameras");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			JSONObject zone = data.find("zones", "ZoneId", c.getString("ZoneId"));
			if (zone != null && zone.getString("CityId").equals(city.getString("CityId"))) {
				list.add(c);
			}
		}
		return list;
	}

	/** A camera as the app's parsers read it, with its share link under Wap. */
	private JSONObject camera(JSONObject city, JSONObject c) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "VideoId", "Name", "Puid", "Status", "Lng", "Lan" }) {
			o.put(k, c.getString(k));
		}
		return o.put("Wap", city.getString("WapUrl") + c.getString("Puid"));
	}

	/** The city's cameras whose field equals value (all of them when field is null). */
	private JSONArray cameras(JSONObject city, String field, String value) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject c : cameras(city)) {
			if (field == null || c.optString(field).equals(value)) {
				a.put(camera(city, c));
			}
		}
		return a;
	}

	private JSONObject videoAllList(Request r) throws Exception {
		JSONObject city = city(r);
		return ok().put("VideoList", cameras(city, null, null));
	}

	private JSONObject imageInfo(Request r) throws Exception {
		JSONObject city = city(r);
		String type = r.param("ImageType");
		JSONArray images = new JSONArray();
		JSONArray all = data.list("pictures");
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (p.getString("CityId").equals(city.getString("CityId"))
					&& (type == null || type.equals(p.getString("ImageType")))) {
				JSONObject o = new JSONObject();
				for (String k : new String[] { "ImageId", "Name", "Url", "ImageType", "Status" }) {
					o.put(k, p.getString(k));
				}
				images.put(o);
			}
		}
		return ok().put("ImageList", images);
	}

	/** The zones of the city of the requested AreaType, each with its camera count. */
	private JSONObject areaList(Request r) throws Exception {
		JSONObject city = city(r);
		String type = r.param("AreaType");
		JSONArray zones = new JSONArray();
		JSONArray all = data.list("zones");
		for (int i = 0; i < all.length(); i++) {
			JSONObject z = all.getJSONObject(i);
			if (z.getString("CityId").equals(city.getString("CityId")) && z.getString("AreaType").equals(type)) {
				zones.put(new JSONObject().put("ZoneId", z.getString("ZoneId")).put("AreaId", z.getString("AreaId"))
						.put("Name", z.getString("Name"))
						.put("Count", String.valueOf(cameras(city, "ZoneId", z.getString("ZoneId")).length())));
			}
		}
		return ok().put("ZoneList", zones);
	}

	private JSONObject bussList(Request r) throws Exception {
		JSONObject city = city(r);
		JSONArray groups = new JSONArray();
		JSONArray all = data.list("buss");
		for (int i = 0; i < all.length(); i++) {
			JSONObject b = all.getJSONObject(i);
			if (b.getString("CityId").equals(city.getString("CityId"))) {
				groups.put(new JSONObject().put("BussId", b.getString("BussId")).put("Name", b.getString("Name"))
						.put("AreaId", b.getString("AreaId"))
						.put("Count", String.valueOf(cameras(city, "BussId", b.getString("BussId")).length())));
			}
		}
		return ok().put("BList", groups);
	}

	/** The roads of the zone given by AreaId and ZoneId, each with its cameras (VList). */
	private JSONObject videoList(Request r) throws Exception {
		JSONObject city = city(r);
		JSONObject zone = data.find("zones", "ZoneId", String.valueOf(r.param("ZoneId")));
		if (zone == null || !zone.getString("AreaId").equals(r.param("AreaId"))
				|| !zone.getString("CityId").equals(city.getString("CityId"))) {
			throw new Refused("1", "没有该区域");
		}
		Map<String, JSONArray> roads = new LinkedHashMap<String, JSONArray>();
		for (JSONObject c : cameras(city)) {
			if (c.getString("ZoneId").equals(zone.getString("ZoneId"))) {
				roads.computeIfAbsent(c.getString("Road"), k -> new JSONArray()).put(camera(city, c));
			}
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, JSONArray> e : roads.entrySet()) {
			list.put(new JSONObject().put("Name", e.getKey()).put("VList", e.getValue()));
		}
		return ok().put("VideoList", list);
	}

	private JSONObject bussListDetail(Request r) throws Exception {
		JSONObject city = city(r);
		JSONObject b = data.find("buss", "BussId", String.valueOf(r.param("BussId")));
		if (b == null || !b.getString("CityId").equals(city.getString("CityId"))) {
			throw new Refused("1", "没有该商圈");
		}
		return ok().put("VList", cameras(city, "BussId", b.getString("BussId")));
	}

	/** The city's cameras whose name holds the keyword (none for an empty one). */
	private JSONObject videoSearchList(Request r) throws Exception {
		JSONObject city = city(r);
		String key = r.param("Keyword") == null ? "" : r.param("Keyword").trim();
		JSONArray found = new JSONArray();
		for (JSONObject c : cameras(city)) {
			if (key.length() > 0 && c.getString("Name").contains(key)) {
				found.put(camera(city, c));
			}
		}
		return ok().put("VideoList", found);
	}

	private JSONObject videoRecord(Request r) throws Exception {
		JSONObject city = city(r);
		String puid = String.valueOf(r.param("Puid"));
		JSONObject c = data.find("cameras", "Puid", puid);
		JSONObject zone = c == null ? null : data.find("zones", "ZoneId", c.getString("ZoneId"));
		if (zone == null || !zone.getString("CityId").equals(city.getString("CityId"))) {
			throw new Refused("1", "没有该视频");
		}
		videoRecords.add(new String[] { r.param("UserNo"), puid, city.getString("CityId") });
		return ok();
	}

	private JSONObject oilRecord3(Request r) throws Exception {
		JSONObject city = city(r);
		String name = r.param("OilName");
		if (name == null || name.length() == 0) {
			throw new Refused("1", "加油站名称不能为空");
		}
		oilRecords.add(new String[] { r.param("UserNo"), name, r.param("IMSI"), city.getString("CityId") });
		return ok();
	}

	/** The traffic counts must be byte counts and the IMSI given. */
	private JSONObject submitData(Request r) throws Exception {
		JSONObject city = city(r);
		String imsi = r.param("IMSI");
		if (imsi == null || imsi.length() == 0 || !String.valueOf(r.param("MOData")).matches("\\d+")
				|| !String.valueOf(r.param("MTData")).matches("\\d+")) {
			throw new Refused("1", "流量数据有误");
		}
		flows.add(new String[] { r.param("UserNo"), r.param("MOData"), r.param("MTData"), city.getString("CityId"), imsi });
		return ok();
	}

	/** The user and a position in numbers are needed. */
	private JSONObject userStatus(Request r) throws Exception {
		String user = r.param("UserNo");
		if (user == null || user.length() == 0) {
			throw new Refused("1", "用户不能为空");
		}
		try {
			Double.parseDouble(r.param("Lng"));
			Double.parseDouble(r.param("Lat"));
		} catch (RuntimeException e) {
			throw new Refused("2", "位置有误");
		}
		statuses.add(new String[] { user, r.param("Status"), r.param("Model"), r.param("Lng"), r.param("Lat") });
		return ok();
	}
}
