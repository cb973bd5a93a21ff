package com.obbenor.woodstock.webx.xforms.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The credentials of an HTTP Authorization header. Only the Basic scheme carries a user name and
 * password.
 */
public class EncodedCredentials {

	/** No header, or a scheme other than Basic. */
	public static final int SCHEME_NONE = 0;

	/** "Basic base64(user:password)". */
	public static final int SCHEME_BASIC = 1;

	private int scheme = SCHEME_NONE;
	private String username;
	private String password;

	/**
	 * Reads the header value (null allowed). A Basic value that is not base64 of "user:password"
	 * throws IllegalArgumentException.
	 */
	public EncodedCredentials(String header) {
		if (header == null)
			return;
		String h = header.trim();
		int sp = h.indexOf(' ');
		if (sp < 0 || !h.substring(0, sp).equalsIgnoreCase("Basic"))
			return;
		String decoded;
		try {
			decoded = new String(Base64.getDecoder().decode(h.substring(sp + 1).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Malformed Basic credentials");
		}
		int colon = decoded.indexOf(':');
		if (colon < 0)
			throw new IllegalArgumentException("Malformed Basic credentials");
		scheme = SCHEME_BASIC;
		username = decoded.substring(0, colon);
		password = decoded.substring(colon + 1);
	}

	public int getScheme() {
		return scheme;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
