package com.ixvelor.intnet;

/**
 * One named argument of a web-service call; the value is sent as it is (a String, or a Long for
 * the traffic counts).
 */
public class Parameters {

	String key;
	/**
	 * Any object; nothing here converts or checks it. The no-argument constructor leaves both
	 * null.
	 */
	Object value;

	public Parameters() {
		super();
	}

	public Parameters(String key, Object value) {
		super();
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
