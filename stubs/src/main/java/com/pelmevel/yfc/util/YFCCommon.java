// Stand-in for com.pelmevel.yfc.util.YFCCommon (not served by any registry): string checks.
package com.pelmevel.yfc.util;

public class YFCCommon {

	private YFCCommon() {
	}

	/**
	 * True for null, empty or blank text.
	 */
	public static boolean isStringVoid(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * True for null or empty text.
	 */
	public static boolean isVoid(String s) {
		return s == null || s.length() == 0;
	}
}
