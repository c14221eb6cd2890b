// Part of the local stand-in server (test code, not the app's): the picture files that getImageInfo names
// (the data's "pictures", by their Url), each a PNG of one plain colour of the picture's size, made here.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.URI;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureHandler implements Handler {
	private final StandInData data;

	public PictureHandler(StandInData data) {
		this.data = data;
	}

	@Override
	public Reply handle(Request r) throws Exception {
		JSONArray pictures = data.list("pictures");
		for (int i = 0; i < pictures.length(); i++) {
			JSONObject p = pictures.getJSONObject(i);
			URI url = URI.create(p.getString("Url"));
			int port = url.getPort() == -1 ? 80 : url.getPort();
			if ((url.getHost() + ":" + port).equals(r.authority) && url.getRawPath().equals(r.path)) {
				return new Reply(200, "image/png", png(p.getInt("Width"), p.getInt("Height"),
						Integer.parseInt(p.getString("Color"), 16)));
			}
		}
		return Reply.text(404, "no picture " + r.path);
	}

	static byte[] png(int w, int h, int rgb) throws Exception {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < h; y++) {
				z.write(0); // filter: none
				for (int x = 0; x < w; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(ihdr);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", pixels.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] body) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(body);
		d.writeInt(body.length);
		d.writeBytes(type);
		d.write(body);
		d.writeInt((int) crc.getValue());
	}
}
