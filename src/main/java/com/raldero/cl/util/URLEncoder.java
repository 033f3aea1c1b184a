/*
 * Wraps the JDK URL encoder and decoder for single characters and strings, using UTF-8 unless a
 * charset is given. On any exception, including a null string, each method returns its input
 * unchanged, with a character returned as a one-character string.
 */
package com.raldero.cl.util;

import java.net.URLDecoder;

public class URLEncoder {

	/**
	 * 字符urlEncoding UTF-8
	 * 
	 * @param srcChar
	 * @return
	 */
	public static String urlEncoder(char srcChar) {

		String result = null;
		try {
			// The encoder writes a space as '+', and decoding turns '+' back into a space.
			result = java.net.URLEncoder.encode(srcChar + "", "UTF-8");
		} catch (Exception ex) {
			result = srcChar + "";
		}
		return result;
	}

	/**
	 * urlEncoding UTF-8
	 * 
	 * @param src
	 * @return
	 */
	public static String urlEncoder(String src) {

		String result = src;
		try {
			result = java.net.URLEncoder.encode(src, "UTF-8");
		} catch (Exception ex) {

		}
		return result;
	}

	/**
	 * urlEncoding
	 * 
	 * @param src
	 * @param code
	 * @return
	 */
	public static String urlEncoder(String src, String code) {

		String result = src;
		try {
			// If code names a charset the JVM does not know, src comes back unencoded.
			result = java.net.URLEncoder.encode(src, code);
		} catch (Exception ex) {

		}
		return result;
	}

	/**
	 * url解码UTF-8
	 * 
	 * @param srcChar
	 * @return
	 */
	public static String urlDecoder(char srcChar) {

		String result = null;
		try {
			result = URLDecoder.decode(srcChar + "", "UTF-8");
		} catch (Exception ex) {
			result = srcChar + "";
		}
		return result;
	}

	/**
	 * url解码UTF-8
	 * 
	 * @param src
	 * @return
	 */
	public static String urlDecoder(String src) {

		String result = src;
		try {
			result = URLDecoder.decode(src, "UTF-8");
		} catch (Exception ex) {

		}
		return result;
	}

}
