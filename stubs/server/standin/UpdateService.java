// Part of the local stand-in server (test code, not the app's): the update server that AWingUpdater asks.
// GET /update/version answers the data's "update" (the newest version) as JSON, with the APK's address
// on this server; GET /update/<apk> serves that APK, "size" bytes made here.
package standin;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class UpdateService implements Handler {
	private final StandInData data;

	public UpdateService(StandInData data) {
		this.data = data;
	}

	@Override
	public Reply handle(Request r) throws Exception {
		JSONObject u = data.root.getJSONObject("update");
		if (r.path.equals("/update/version")) {
			JSONObject reply = new JSONObject();
			reply.put("versionCode", u.getInt("versionCode"));
			reply.put("versionName", u.getString("versionName"));
			reply.put("grade", u.getInt("grade"));
			reply.put("apkUrl", "http://" + r.authority + "/update/" + u.getString("apk"));
			reply.put("apkSize", u.getLong("size"));
			return new Reply(200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (r.path.equals("/update/" + u.getString("apk"))) {
			byte[] apk = new byte[u.getInt("size")];
			for (int i = 0; i < apk.length; i++) {
				apk[i] = (byte) i;
			}
			return new Reply(200, "application/vnd.android.package-archive", apk);
		}
		return Reply.text(404, "no update file " + r.path);
	}
}
