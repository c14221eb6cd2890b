// A small stand-in for the ksoap2 library (org.ksoap2.serialization.SoapSerializationEnvelope), with only
// the members this app calls: it writes bodyOut as a SOAP 1.1 envelope and reads a reply into
// bodyIn (SoapObject for elements with children, SoapPrimitive for leaves, SoapFault for a Fault).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Writes the parameters in the method's namespace, untyped, as a .NET service expects. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of the reply's response object, or null when it has none. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject o = (SoapObject) bodyIn;
		// With several properties only the first is returned here; ksoap2 returns them all in a
		// Vector.
		return o == null || o.getPropertyCount() == 0 ? null : o.getProperty(0);
	}

	/** The request envelope as UTF-8 text. */
	public String write() {
		String xsd = "http://www.w3.org/2001/XMLSchema";
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(xsd).append("-instance\" xmlns:d=\"").append(xsd)
				.append("\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header /><v:Body>");
		writeObject(sb, (SoapObject) bodyOut);
		return sb.append("</v:Body></v:Envelope>").toString();
	}

	private void writeObject(StringBuilder sb, SoapObject o) {
		sb.append("<n0:").append(o.name).append(" xmlns:n0=\"").append(escape(o.namespace)).append("\">");
		for (int i = 0; i < o.names.size(); i++) {
			String name = o.names.get(i);
			Object value = o.values.get(i);
			if (value instanceof SoapObject) {
				writeObject(sb, (SoapObject) value);
				continue;
			}
			sb.append(dotNet ? "<n0:" : "<").append(name);
			if (value == null) {
				sb.append(" i:nil=\"true\" />");
				continue;
			}
			if (!dotNet) {
				sb.append(" i:type=\"d:").append(xsdType(value)).append('"');
			}
			sb.append('>').append(escape(value.toString())).append(dotNet ? "</n0:" : "</").append(name).append('>');
		}
		sb.append("</n0:").append(o.name).append('>');
	}

	private static String xsdType(Object value) {
		if (value instanceof Integer) {
			return "int";
		}
		if (value instanceof Long) {
			return "long";
		}
		if (value instanceof Boolean) {
			return "boolean";
		}
		return "string";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Reads a reply envelope into bodyIn; throws the SoapFault when the Body holds one. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser p = factory.newPullParser();
		p.setInput(in, null);
		p.nextTag();
		p.require(XmlPullParser.START_TAG, null, "Envelope");
		String ns = p.getNamespace();
		p.nextTag();
		if ("Header".equals(p.getName())) {
			readElement(p, true);
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ns, "Body");
		bodyIn = null;
		if (p.nextTag() == XmlPullParser.START_TAG) {
			boolean fault = "Fault".equals(p.getName()) && ns.equals(p.getNamespace());
			SoapObject o = (SoapObject) readElement(p, true);
			bodyIn = o;
			if (fault) {
				// SOAP 1.1: faultcode, faultstring; SOAP 1.2: Code/Value, Reason/Text
				Object code = find(o, "faultcode");
				Object text = find(o, "faultstring");
				if (code == null && find(o, "Code") instanceof SoapObject) {
					code = ((SoapObject) find(o, "Code")).getProperty(0);
				}
				if (text == null && find(o, "Reason") instanceof SoapObject) {
					text = ((SoapObject) find(o, "Reason")).getProperty(0);
				}
				SoapFault f = new SoapFault(code == null ? null : code.toString(), text == null ? null : text.toString());
				bodyIn = f;
				// ksoap2 keeps the fault in bodyIn and lets getResponse throw it; this stub throws
				// from parse as well.
				throw f;
			}
		}
	}

	private static Object find(SoapObject o, String name) {
		int i = o.names.indexOf(name);
		return i < 0 ? null : o.values.get(i);
	}

	/** Reads the element at the parser's start tag up to its end tag. */
	private static Object readElement(XmlPullParser p, boolean asObject) throws IOException, XmlPullParserException {
		String ns = p.getNamespace();
		String name = p.getName();
		SoapObject o = asObject ? new SoapObject(ns, name) : null;
		StringBuilder text = new StringBuilder();
		for (int e = p.next(); e != XmlPullParser.END_TAG; e = p.next()) {
			if (e == XmlPullParser.START_TAG) {
				if (o == null) {
					o = new SoapObject(ns, name);
				}
				String child = p.getName();
				o.addProperty(child, readElement(p, false));
			} else if (e == XmlPullParser.TEXT) {
				text.append(p.getText());
			}
		}
		// Attributes are ignored, so an i:nil leaf becomes an empty SoapPrimitive, where ksoap2
		// gives null.
		return o != null ? o : new SoapPrimitive(ns, name, text.toString());
	}
}
