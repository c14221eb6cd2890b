// A small stand-in for the ksoap2 library (org.ksoap2.SoapFault): the SOAP Fault of a reply, thrown as an
// IOException as in ksoap2, with only the members this app needs.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public SoapFault(String faultcode, String faultstring) {
		// Without a faultstring the message falls back to faultcode; ksoap2's getMessage() gives
		// the faultstring alone.
		super(faultstring != null ? faultstring : faultcode);
	}
}
