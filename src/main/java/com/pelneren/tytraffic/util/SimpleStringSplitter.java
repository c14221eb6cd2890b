package com.pelneren.tytraffic.util;

import android.text.TextUtils;

/**
 * Android's splitter, given its string at construction: "1.2" split on '.' gives "1" and "2".
 */
public class SimpleStringSplitter extends TextUtils.SimpleStringSplitter {

	public SimpleStringSplitter(String string, char delimiter) {
		super(delimiter);
		// Set here so the splitter can be iterated at once.
		setString(string);
	}
}
