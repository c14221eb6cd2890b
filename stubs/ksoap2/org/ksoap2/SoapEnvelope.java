// A small stand-in for the ksoap2 library (org.ksoap2.SoapEnvelope), with only the members this app calls:
// the SOAP version constants and the envelope's body fields.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER10 = 100;
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

	/** The reply's first element inside the Body (a SoapObject, or a SoapFault). */
	public Object bodyIn;
	/** The request object written inside the Body. */
	public Object bodyOut;
	public final int version;
	/** The envelope namespace of this version. */
	public final String env;

	public SoapEnvelope(int version) {
		this.version = version;
		this.env = version == VER12 ? ENV12 : ENV;
	}
}
