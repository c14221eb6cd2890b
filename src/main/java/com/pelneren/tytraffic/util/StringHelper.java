/*
 * Groups static text helpers: dotted version comparison, MD5 hex digests, date parsing and
 * formatting, reading a stream into a string, and regex replacement. compareVersion drives
 * compareString, which normalises each segment through handle; the two getMD5Key overloads produce
 * lowercase hex digests, and getHashcode builds on the String one. No state is shared, so the
 * methods can be called in any order.
 */
package com.pelneren.tytraffic.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringHelper {

	/**
	 * 比较两个不同的sentinal 的一个比较大小
	 * 
	 * @param firstString
	 *            的前边字符串
	 * @param secondString
	 *            后边字符串
	 * @return true 说明前边的比较大 false 说明后边的比较大
	 */
	public static boolean compareVersion(String firstString, String secondString) {
		// An empty or null first string is never larger; otherwise an empty or null second string
		// always loses.
		if (TextUtils.isEmpty(firstString)) {
			return false;
		}
		if (TextUtils.isEmpty(secondString)) {
			return true;
		}
		SimpleStringSplitter first = new SimpleStringSplitter(firstString, '.');
		SimpleStringSplitter second = new SimpleStringSplitter(secondString, '.');
		// Keeps going until both splitters run dry, with the shorter side supplying "0", so
		// trailing zero segments never decide the result.
		while (first.hasNext() || second.hasNext()) {
			String firstSubString;
			String secondSubString;
			if (first.hasNext()) {
				firstSubString = first.next();
			} else {
				firstSubString = "0";
			}
			if (second.hasNext()) {
				secondSubString = second.next();
			} else {
				secondSubString = "0";
			}
			int ret = compareString(firstSubString, secondSubString);
			if (ret > 0) {
				return true;
			} else if (ret < 0) {
				return false;
			}
		}
		// When every segment compares equal, the first is not larger, so equal versions return
		// false.
		return false;
	}

	private static int compareString(String firstSubString,
			String secondSubString) {
		String tsubstring = handle(firstSubString);
		String ssubstring = handle(secondSubString);
		// After leading zeros are stripped, the longer digit run is the larger number, e.g. "10"
		// beats "9"; equal lengths fall back to character order, which matches numeric order for
		// digits.
		if (tsubstring.length() < ssubstring.length()) {
			return -1;
		} else if (tsubstring.length() > ssubstring.length()) {
			return 1;
		} else {
			return tsubstring.compareTo(ssubstring);
		}
	}

	// 去掉前导的0，全为0时保留最后一位
	private static String handle(String subString) {
		String result = subString;
		int position = -1;
		// position stops at the first non-zero char or at the last index, so "007" gives "7" and
		// "000" gives "0".
		for (int length = result.length() - 1; position < length;) {
			position++;
			char single = result.charAt(position);
			if (single != '0') {
				break;
			}
		}
		return result.substring(position);
	}

	/**
	 * 根据一个string 字符串得到加密key的值
	 * 
	 * @param res
	 *            ：要加密的字符串
	 * @return String：加密后的值
	 */
	public static String getMD5Key(String res) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			// Returns an empty string when MD5 cannot be obtained, whereas the byte[] overload
			// throws instead.
			return "";
		}

		// Each char is cast to a byte, which keeps only its low eight bits, so chars above 0xFF
		// hash differently from a UTF-8 encoding of the same text.
		char[] charArray = res.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = (md5Bytes[i]) & 0xff;
			// Pads single-digit bytes, e.g. 0x0a becomes "0a", so the result is always 32
			// lowercase hex characters.
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	public static String getMD5Key(byte[] data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(data);
			return toHexString(digest.digest(), "");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private static String toHexString(byte[] bytes, String separator) {
		StringBuilder hexString = new StringBuilder();
		for (byte b : bytes) {
			// Pads to two hex digits, as the String overload does.
			if ((0xFF & b) < 16) {
				hexString.append("0");
			}
			// The separator is appended after every byte, including the last.
			hexString.append(Integer.toHexString(0xFF & b)).append(separator);
		}
		return hexString.toString();
	}

	/**
	 * 字符串按格式转成long型时间
	 * 
	 * @return
	 * @throws ParseException
	 */
	public static long timeStringToLong(String time, String format)
			throws ParseException {
		// Parses in the default time zone; input that does not fit format throws ParseException to
		// the caller.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date date = formatter.parse(time);
		return date.getTime();
	}

	public static String currentTimeString() {
		// Gives a value such as "14:03:07.042", in the default time zone.
		return longToTimeStr(System.currentTimeMillis(), "HH:mm:ss.SSS");
	}

	public static String longToTimeStr(long time, String format) {

		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date curDate = new Date(time);
		return formatter.format(curDate);
	}

	public static String getHashcode(String tempsentinal) {
		// Keeps the first 10 of the 32 hex characters of the MD5 digest; null input gives null.
		return tempsentinal == null ? null : getMD5Key(tempsentinal).substring(
				0, 10);
	}

	public static String toString(InputStream inputStream, String charset) {
		String responseStr = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] byteBuffer = new byte[512];
			int len = 0;
			// Reads in 512-byte chunks until end of stream, and leaves closing the stream to the
			// caller.
			while ((len = inputStream.read(byteBuffer)) != -1) {
				baos.write(byteBuffer, 0, len);
			}
			byte[] baResponse = baos.toByteArray();
			// Any failure, including an unknown charset name, leaves responseStr null, so a null
			// result means the read or the decode failed.
			responseStr = new String(baResponse, charset);
		} catch (Exception e) {
		}

		return responseStr;
	}
	/**
	 * 替换字符串
	 * @param oldString
	 * @param newString
	 * @param result
	 */
	public static String encodeString(String oldString, String newString,
			String result) {
		// oldString is a regular expression and newString a replacement pattern, so characters
		// such as '.', '$' and '\' act as regex syntax unless they are quoted.
		return result == null ? null : result.replaceAll(oldString, newString);
	}


}
