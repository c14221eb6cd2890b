// Part of the local stand-in server (test code, not the app's): the carrier's gateway (CCG). Its service
// (http://203.0.113.10[:8001]/CCGClientManager/http/) answers auth.do, order.do and qryOrder.do with JSON
// {"resCode", "resObject"}: 1000 done, 1001 an appId the data's "ccg" apps do not name, 1002 a hashCode
// other than the first 10 hex digits (either case) of the MD5 of the signed values and the data's key,
// 1003 an unknown order. auth.do (signed: appId, the app's own appKey from the data, userId, timeStamp)
// issues a token for expDate seconds with the data's appSocketList; order.do (appId, userId, timeStamp)
// takes an order and answers its id; qryOrder.do (orderId, timeStamp) answers the order. Its gateway
// proxy gets every request that carries a token_id header (the route GATEWAY): one with a token issued
// here and not yet expired is forwarded to the stand-in's own handlers, any other refused (403).
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CcgService implements Handler {
	/** The route of the requests that came through the gateway proxy: those carrying a token_id. */
	public static final String GATEWAY = "token_id";

	private final StandInData data;
	private final StandInServer server;
	/** Each token issued, to the time it expires. */
	private final Map<String, Long> tokens = Collections.synchronizedMap(new HashMap<String, Long>());
	/** Each order taken: orderId, appId, userId. */
	private final List<JSONObject> orders = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** The token_id of each request the gateway forwarded. */
	public final List<String> forwarded = Collections.synchronizedList(new ArrayList<String>());
	/** The gateway proxy. */
	public final Handler gateway = this::forward;

	public CcgService(StandInData data, StandInServer server) {
		this.data = data;
		this.server = server;
	}

	@Override
	public Reply handle(Request r) throws Exception {
		JSONObject ccg = data.root.getJSONObject("ccg");
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		JSONObject app = null;
		JSONArray apps = ccg.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString("appId").equals(r.param("appId"))) {
				app = apps.getJSONObject(i);
			}
		}
		String signed;
		if (name.equals("qryOrder.do")) {
			signed = r.param("orderId") + r.param("timeStamp");
		} else if (!name.equals("auth.do") && !name.equals("order.do")) {
			return Reply.text(404, "no CCG interface " + name);
		} else if (app == null) {
			return json(1001, null);
		} else {
			signed = r.param("appId") + (name.equals("auth.do") ? app.getString("appKey") : "") + r.param("userId")
					+ r.param("timeStamp");
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest((signed + ccg.getString("key")).getBytes(StandardCharsets.UTF_8));
		if (!String.format("%032x", new BigInteger(1, md5)).substring(0, 10).equalsIgnoreCase(r.param("hashCode"))) {
			return json(1002, null);
		}
		if (name.equals("auth.do")) {
			String token = UUID.randomUUID().toString().replace("-", "");
			long seconds = ccg.getLong("expDate");
			tokens.put(token, System.currentTimeMillis() + seconds * 1000);
			return json(1000, new JSONObject().put("tokenCode", token).put("expDate", seconds)
					.put("appSocketList", ccg.getJSONArray("appSocketList")));
		}
		synchronized (orders) {
			if (name.equals("order.do")) {
				String id = "CCG" + (100001 + orders.size());
				orders.add(new JSONObject().put("orderId", id).put("appId", r.param("appId")).put("userId", r.param("userId")));
				return json(1000, id);
			}
			for (JSONObject o : orders) {
				if (o.getString("orderId").equals(r.param("orderId"))) {
					return json(1000, o);
				}
			}
		}
		return json(1003, null);
	}

	private Reply forward(Request r) throws Exception {
		String token = r.headers.getFirst("token_id");
		Long expires = tokens.get(token);
		if (expires == null || expires < System.currentTimeMillis()) {
			return Reply.text(403, "token_id not valid");
		}
		forwarded.add(token);
		return server.route(r.authority, r);
	}

	private static Reply json(int code, Object resObject) throws Exception {
		JSONObject o = new JSONObject().put("resCode", code).putOpt("resObject", resObject);
		return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}
}
