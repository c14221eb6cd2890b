// Part of the local stand-in server (test code, not the app's): the log server that FlowSubmittingService
// uploads to (http://logs.example/i/log/statistics/tytraffic/<imsi> for traffic statistics,
// .../collection/tytraffic/<imsi> for user actions). A POST is multipart/form-data whose parts are zip files;
// each is kept as it arrived (uploads) for a test to read. A body without a readable zip part is refused (400).
package standin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LogService implements Handler {
	private static final Pattern PATH = Pattern.compile("/i/log/(statistics|collection)/tytraffic/(\\d{15})");

	/** One zip file received. */
	public static class Upload {
		/** "statistics" or "collection". */
		public final String kind;
		public final String imsi;
		public final String fileName;
		/** The log files it holds, name to text. */
		public final Map<String, String> logs;

		Upload(String kind, String imsi, String fileName, Map<String, String> logs) {
			this.kind = kind;
			this.imsi = imsi;
			this.fileName = fileName;
			this.logs = logs;
		}
	}

	public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());

	@Override
	public Reply handle(Request r) throws Exception {
		Matcher m = PATH.matcher(r.path);
		if (!m.matches()) {
			return Reply.text(404, "no log folder " + r.path);
		}
		String type = r.headers.getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0 || !r.method.equals("POST") || !type.startsWith("multipart/form-data")) {
			return Reply.text(400, "multipart/form-data POST expected");
		}
		// ISO-8859-1 keeps each byte as one char, so the zip bytes survive the split
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		String[] parts = body.split(Pattern.quote("--" + type.substring(b + 9)));
		List<Upload> received = new ArrayList<Upload>();
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i];
			int head = part.indexOf("\r\n\r\n");
			if (part.startsWith("--") || head < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			Matcher name = Pattern.compile("filename=\"([^\"]+)\"").matcher(part.substring(0, head));
			Map<String, String> logs = unzip(part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			if (!name.find() || !name.group(1).endsWith(".zip") || logs.isEmpty()) {
				return Reply.text(400, "part " + i + " is no zip file");
			}
			received.add(new Upload(m.group(1), m.group(2), name.group(1), logs));
		}
		if (received.isEmpty()) {
			return Reply.text(400, "no file");
		}
		uploads.addAll(received);
		return Reply.text(200, "received " + received.size());
	}

	private static Map<String, String> unzip(byte[] zip) throws Exception {
		Map<String, String> logs = new LinkedHashMap<String, String>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				logs.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return logs;
	}

	/** The uploads of one kind, oldest first. */
	public List<Upload> uploads(String kind) {
		List<Upload> list = new ArrayList<Upload>();
		synchronized (uploads) {
			for (Upload u : uploads) {
				if (u.kind.equals(kind)) {
					list.add(u);
				}
			}
		}
		return list;
	}
}
