// A small stand-in for the ksoap2 library (org.ksoap2.SoapEnvelope), with only the members this app calls:
// the SOAP 1.1 version constant (the only version it uses) and the envelope's body fields.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	/** The reply's first element inside the Body (a SoapObject, or a SoapFault). */
	public Object bodyIn;
	/** The request object written inside the Body. */
	public Object bodyOut;

	/** Writes SOAP 1.1 whatever the version. */
	public SoapEnvelope(int version) {
	}
}
