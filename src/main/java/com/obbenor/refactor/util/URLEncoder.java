package com.obbenor.refactor.util;

import java.io.UnsupportedEncodingException;

/**
 * URL encoding in UTF-8 (form encoding: a space becomes '+').
 */
public class URLEncoder {

	public static String encode(String s) {
		return encode(s, "UTF-8");
	}

	/** Encodes in the given character set (UTF-8 when it is not supported). */
	public static String encode(String s, String enc) {
		if (s == null)
			return null;
		try {
			return java.net.URLEncoder.encode(s, enc);
		} catch (UnsupportedEncodingException e) {
			return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/**
	 * Encodes in UTF-8; with spacesAsPercent a space becomes "%20" (as a file name in a header
	 * needs) instead of '+'.
	 */
	public static String encode(String s, boolean spacesAsPercent) {
		String r = encode(s);
		return (r != null && spacesAsPercent) ? r.replace("+", "%20") : r;
	}
}
