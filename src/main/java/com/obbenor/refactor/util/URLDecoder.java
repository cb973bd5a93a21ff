/*
 * Decodes form-encoded text as UTF-8, turning '+' into a space; null passes through unchanged.
 */
package com.obbenor.refactor.util;

/**
 * URL decoding in UTF-8.
 */
public class URLDecoder {

	public static String decode(String s) {
		if (s == null)
			return null;
		return java.net.URLDecoder.decode(s, java.nio.charset.StandardCharsets.UTF_8);
	}
}
