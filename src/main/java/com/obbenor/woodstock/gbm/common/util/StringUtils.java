package com.obbenor.woodstock.gbm.common.util;

/**
 * String helpers of the process tools.
 */
public class StringUtils {

	/** The line separator of this platform. */
	public static final String eol = System.getProperty("line.separator");

	/**
	 * Escapes the ampersand of every numeric character reference ("&#65;", "&#x41;"), so that a
	 * parser keeps the reference as text instead of resolving it, and a reference to a character
	 * that XML does not allow cannot fail the parse. For example "a&#1;b" becomes "a&amp;#1;b".
	 */
	public static String escapeCodePointRefs(String s) {
		if (s == null || s.indexOf("&#") < 0) {
			return s;
		}
		return s.replaceAll("&#(x[0-9a-fA-F]+|[0-9]+);", "&amp;#$1;");
	}
}
