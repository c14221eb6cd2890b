// Part of the local stand-in server (test code, not the app's): the traffic web pages the main screen opens
// in MyWebViewActivity (the parameter_*_url addresses). GET of a page the data's "pages" names (by its Url)
// answers plain HTML made here from its Title, Text paragraphs and Links.
package standin;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebPages implements Handler {
	private final StandInData data;

	public WebPages(StandInData data) {
		this.data = data;
	}

	@Override
	public Reply handle(Request r) throws Exception {
		JSONArray pages = data.list("pages");
		for (int i = 0; i < pages.length(); i++) {
			JSONObject p = pages.getJSONObject(i);
			URI url = URI.create(p.getString("Url"));
			int port = url.getPort() == -1 ? 80 : url.getPort();
			if ((url.getHost() + ":" + port).equals(r.authority) && url.getRawPath().equals(r.path)) {
				return new Reply(200, "text/html; charset=utf-8", html(p).getBytes(StandardCharsets.UTF_8));
			}
		}
		return Reply.text(404, "no page " + r.path);
	}

	private static String html(JSONObject p) throws JSONException {
		String title = escape(p.getString("Title"));
		StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
				.append(title).append("</title></head>\n<body><h1>").append(title).append("</h1>\n");
		JSONArray text = p.optJSONArray("Text");
		for (int i = 0; text != null && i < text.length(); i++) {
			b.append("<p>").append(escape(text.getString(i))).append("</p>\n");
		}
		JSONArray links = p.optJSONArray("Links");
		for (int i = 0; links != null && i < links.length(); i++) {
			JSONObject l = links.getJSONObject(i);
			b.append("<p><a href=\"").append(escape(l.getString("Href"))).append("\">")
					.append(escape(l.getString("Text"))).append("</a></p>\n");
		}
		return b.append("</body></html>\n").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
