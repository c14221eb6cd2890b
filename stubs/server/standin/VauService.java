// Part of the local stand-in server (test code, not the app's): the video gateway's stream service
// (namespace GEForMsp, at the WebUrl that getEyeLisn returns: http://soap-gateway.example:8888/vau/Service.asmx).
// reqVauAdd answers, for an online camera of the data, an element whose children 2 and 3 are the stream
// host and port (the data's "vau", on this machine), as TytGetRtspAddr reads them; an unknown or
// offline camera gets a SOAP Fault.
package standin;

import org.json.JSONObject;

public class VauService extends SoapService {
	private final StandInData data;

	public VauService(StandInData data) {
		super("GEForMsp");
		this.data = data;
		method("reqVauAdd", this::reqVauAdd);
	}

	private String reqVauAdd(Request r) throws Exception {
		String puid = r.param("puId_ChannelNo");
		JSONObject camera = data.find("cameras", "Puid", String.valueOf(puid));
		if (camera == null) {
			throw new Fault("Client", "no such device: " + puid);
		}
		if (!camera.getString("Status").equals("0")) {
			throw new Fault("Server", "device offline: " + puid);
		}
		JSONObject vau = data.root.getJSONObject("vau");
		String type = r.param("streamingType");
		return "<reqVauAddResult>" + element("resultCode", "0") + element("puId_ChannelNo", puid)
				+ element("vauRtspIp", vau.getString("Host")) + element("vauRtspPort", vau.getString("Port"))
				+ element("streamingType", type == null ? "0" : type) + "</reqVauAddResult>";
	}
}
