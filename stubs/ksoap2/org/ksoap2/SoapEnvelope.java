// A small stand-in for the ksoap2 library (org.ksoap2.SoapEnvelope), with only the members this app calls:
// the SOAP version constants and the envelope's body fields.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER10 = 100;
	public static final int VER11 = 110;

	/** The reply's first element inside the Body (a SoapObject, or a SoapFault). */
	public Object bodyIn;
	/** The request object written inside the Body. */
	public Object bodyOut;

	/** Writes SOAP 1.1 whatever the version. */
	public SoapEnvelope(int version) {
	}
}
