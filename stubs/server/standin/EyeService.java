// Part of the local stand-in server (test code, not the app's): the video gateway's login service
// (http://soap-gateway.example:8888/Service.asmx, namespace http://tempuri.org/). getEyeLisn checks a web
// user's UserName, Pwd and Catch (the upper-case hex MD5 of UserName+Pwd+KeyName+Class, as the app computes
// it) against the data's webUsers and answers where and as whom the app asks for a stream.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

public class EyeService extends SoapService {
	private final StandInData data;

	public EyeService(StandInData data) {
		super("http://tempuri.org/");
		this.data = data;
		json("getEyeLisn", this::eyeLisn);
	}

	private JSONObject eyeLisn(Request r) throws Exception {
		JSONArray users = data.list("webUsers");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.getString("UserName").equals(r.param("UserName")) && u.getString("Pwd").equals(r.param("Pwd"))) {
				String signed = u.getString("UserName") + u.getString("Pwd") + u.getString("KeyName") + u.getString("Class");
				if (!md5(signed).equals(r.param("Catch"))) {
					throw new Refused("2", "校验码错误");
				}
				return ok().put("WebUrl", u.getString("WebUrl")).put("CityId", u.getString("CityId"))
						.put("LoginName", u.getString("LoginName")).put("LoginPwd", u.getString("LoginPwd"))
						.put("VauUrl", u.getString("VAUUrl"));
			}
		}
		throw new Refused("1", "用户名或密码错误");
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
