// Part of the local stand-in server (test code, not the app's): a reply, its HTTP status, content type
// and body.
package standin;

import java.nio.charset.StandardCharsets;

public class Reply {
	public final int status;
	public final String type;
	public final byte[] body;

	public Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	public static Reply text(int status, String text) {
		return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply xml(int status, String xml) {
		return new Reply(status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}
}
