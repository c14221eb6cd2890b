// Part of the local stand-in server (test code, not the app's): a request as the proxy received it, with
// its parameters: the query's, and for a SOAP request the children of the method element (the first
// element in the Body), whose name and namespace are soapMethod and soapNamespace.
package standin;

import com.sun.net.httpserver.Headers;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Request {
	public final String method;
	/** host:port as the code names it. */
	public final String authority;
	public final String path;
	public final Headers headers;
	public final byte[] body;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public String soapMethod;
	public String soapNamespace;
	/** The request's envelope namespace, which the reply uses too. */
	public String soapEnvelope;

	Request(String method, String authority, String path, String query, Headers headers, byte[] body)
			throws Exception {
		this.method = method;
		this.authority = authority;
		this.path = path;
		this.headers = headers;
		this.body = body;
		if (query != null) {
			for (String kv : query.split("&")) {
				int eq = kv.indexOf('=');
				params.putIfAbsent(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String type = headers.getFirst("Content-Type");
		if (body.length > 0 && type != null && (type.contains("xml") || type.contains("soap"))) {
			try {
				readSoap();
			} catch (org.xml.sax.SAXException e) {
				// not XML after all: the body stays as it came
			}
		}
	}

	private void readSoap() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		soapEnvelope = env.getNamespaceURI();
		Element m = firstChild(firstChild(env, "Body"), null);
		if (m != null) {
			soapMethod = m.getLocalName();
			soapNamespace = m.getNamespaceURI();
			for (Node n = m.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					params.putIfAbsent(n.getLocalName(), n.getTextContent());
				}
			}
		} else {
			// no method element: the SOAPAction header names it
			String action = headers.getFirst("SOAPAction");
			if (action != null) {
				action = action.replace("\"", "");
				soapMethod = action.substring(action.lastIndexOf('/') + 1);
			}
		}
	}

	private static Element firstChild(Element parent, String localName) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The parameter, or null when the request has none of that name. */
	public String param(String name) {
		return params.get(name);
	}
}
