/*
 * Regex checks; String.matches needs a full-string match, and null input throws
 * NullPointerException.
 */
package com.raldero.cl.util;

public class ValidateInput {

	/**
	 * 11位手机号码
	 */
	public static boolean isMobileNum(String str) {
		return str.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 是否含有汉字
	 */
	public static boolean isChinese(String str) {
		return str.matches(".*[\\u4e00-\\u9fa5].*");
	}
}
