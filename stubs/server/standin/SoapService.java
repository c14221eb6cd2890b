// Part of the local stand-in server (test code, not the app's): base of a SOAP service. A subclass
// registers each method it answers with method(name, body), whose body returns the XML inside the
// method's <{method}Response> element or throws Fault, or (the tempuri services) with json(name, body),
// whose JSON reply goes on one line into one <{method}Result>, as .NET asmx services reply; a body
// refuses with a ResultCode other than "0" by throwing Refused. An unknown method gets the SOAP Fault
// a .NET service sends.
package standin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SoapService implements Handler {
	public interface Method {
		String call(Request r) throws Exception;
	}

	/** A SOAP Fault reply (HTTP 500), which ksoap2 throws as SoapFault. */
	public static class Fault extends Exception {
		final String code;

		public Fault(String code, String text) {
			super(text);
			this.code = code;
		}
	}

	static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
	private final String namespace;
	private final Map<String, Method> methods = new HashMap<String, Method>();
	private boolean axis2;

	protected SoapService(String namespace) {
		this.namespace = namespace;
	}

	protected void method(String name, Method body) {
		methods.put(name, body);
	}

	/**
	 * Replies as an Axis2 service does (as at its HttpSoap12Endpoint): the reply's elements under the
	 * prefix ns, and in text only & and < escaped.
	 */
	public SoapService axis2() {
		axis2 = true;
		return this;
	}

	protected static JSONObject ok() throws JSONException {
		return new JSONObject().put("ResultCode", "0").put("ResultDesc", "成功");
	}

	protected static JSONObject error(String code, String desc) throws JSONException {
		return new JSONObject().put("ResultCode", code).put("ResultDesc", desc);
	}

	/** A JSON reply refused with an error code. */
	public static class Refused extends Exception {
		final JSONObject reply;

		public Refused(String code, String desc) throws JSONException {
			super(desc);
			reply = error(code, desc);
		}
	}

	public interface Json {
		JSONObject call(Request r) throws Exception;
	}

	/** Registers a method whose JSON reply goes into its <{method}Result>. */
	protected void json(String name, Json body) {
		method(name, r -> {
			try {
				return result(r, body.call(r));
			} catch (Refused e) {
				return result(r, e.reply);
			}
		});
	}

	@Override
	public Reply handle(Request r) throws Exception {
		String env = r.soapEnvelope != null ? r.soapEnvelope : SOAP11;
		String ns = r.soapNamespace != null ? r.soapNamespace : namespace;
		Method m = r.soapMethod == null ? null : methods.get(r.soapMethod);
		try {
			if (m == null) {
				throw new Fault("Client", "Server did not recognize the value of HTTP Header SOAPAction: "
						+ r.headers.getFirst("SOAPAction") + ".");
			}
			String inner = m.call(r);
			if (axis2) {
				inner = inner.replaceAll("<(/?)", "<$1ns:").replace("&gt;", ">").replace("&quot;", "\"");
				return Reply.xml(200, envelope(env, "<ns:" + r.soapMethod + "Response xmlns:ns=\"" + escape(ns) + "\">"
						+ inner + "</ns:" + r.soapMethod + "Response>"));
			}
			return Reply.xml(200, envelope(env, "<" + r.soapMethod + "Response xmlns=\"" + escape(ns) + "\">"
					+ inner + "</" + r.soapMethod + "Response>"));
		} catch (Fault f) {
			// This Fault keeps SOAP 1.1's faultcode and faultstring, and the reply stays text/xml,
			// even when the envelope is SOAP 1.2. The SOAP 1.2 standard uses Code and Reason and
			// the type application/soap+xml.
			return Reply.xml(500, envelope(env, "<soap:Fault><faultcode>soap:" + f.code + "</faultcode><faultstring>"
					+ escape(f.getMessage()) + "</faultstring><detail /></soap:Fault>"));
		}
	}

	private static String envelope(String env, String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + env
				+ "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>";
	}

	/** The method's <{method}Result> element holding text (the JSON on one line). */
	protected static String result(Request r, Object text) {
		return "<" + r.soapMethod + "Result>" + escape(String.valueOf(text)) + "</" + r.soapMethod + "Result>";
	}

	/** A leaf element holding text. */
	protected static String element(String name, Object text) {
		return "<" + name + ">" + escape(String.valueOf(text)) + "</" + name + ">";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
