package com.bellalio;

import com.pelneren.tytraffic.util.StringHelper;

import java.io.UnsupportedEncodingException;

/**
 * MD5 digests for request signatures.
 */
public class Md5Tools {

	/**
	 * The MD5 of the bytes as 32 lower-case hex digits. ISO-8859-1 turns each byte into one char,
	 * which StringHelper.getMD5Key(String) turns back into that byte; that overload pads each
	 * byte to two digits.
	 */
	public String getMD5(byte[] source) {
		try {
			// ISO-8859-1 maps bytes 0 to 255 one to one onto chars, so no byte is lost on the way.
			return StringHelper.getMD5Key(new String(source, "ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support ISO-8859-1, so this is never reached.
			throw new RuntimeException(e);
		}
	}
}
