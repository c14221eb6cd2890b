// A small stand-in for the ksoap2 library (org.ksoap2.serialization.SoapPrimitive): a leaf element of a
// SOAP reply, whose toString() is the element's text.
package org.ksoap2.serialization;

public class SoapPrimitive {
	final String namespace;
	final String name;
	final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
