package com.pelneren.tytraffic.xml;

import java.io.InputStream;
import java.util.List;

/**
 * Reads a list of T from an XML document.
 */
public abstract class XMLParser<T> {

	protected InputStream in;

	public XMLParser(InputStream in) {
		this.in = in;
	}

	/**
	 * The items read; on a broken document, those read before the fault. Never null.
	 */
	public abstract List<T> parse();
}
