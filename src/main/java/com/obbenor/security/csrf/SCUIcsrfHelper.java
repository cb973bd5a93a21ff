package com.obbenor.security.csrf;

import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The anti-forgery token of a UI session: a random value kept in the session (attributes
 * sc_csrf_token_name and sc_csrf_token_value) that the links and forms a page builds carry, so a
 * request can be told from one that another site made the browser send.
 */
public class SCUIcsrfHelper {

	/** Session attribute naming the request parameter of the token. */
	public static final String TOKEN_NAME_ATTR = "sc_csrf_token_name";

	/** Session attribute holding the token. */
	public static final String TOKEN_VALUE_ATTR = "sc_csrf_token_value";

	/** The request parameter that carries the token. */
	public static final String TOKEN_PARAM = "securetoken";

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The session's token, made on first use (null when the request has no session).
	 */
	public static String getToken(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session == null)
			return null;
		synchronized (session) {
			String value = (String) session.getAttribute(TOKEN_VALUE_ATTR);
			if (value == null) {
				byte[] b = new byte[16];
				RANDOM.nextBytes(b);
				StringBuilder s = new StringBuilder(32);
				for (byte x : b)
					s.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
				value = s.toString();
				session.setAttribute(TOKEN_NAME_ATTR, TOKEN_PARAM);
				session.setAttribute(TOKEN_VALUE_ATTR, value);
			}
			return value;
		}
	}

	/**
	 * The url with the session's token parameter added (the url as it is when the request has no
	 * session).
	 */
	public static String appendCsrfParam(HttpServletRequest request, HttpServletResponse response, String url) {
		String value = getToken(request);
		if (value == null)
			return url;
		String name = (String) request.getSession(false).getAttribute(TOKEN_NAME_ATTR);
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + name + "=" + value;
	}

	/** Whether the request carries the session's token. */
	public static boolean isValidToken(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session == null)
			return false;
		String value = (String) session.getAttribute(TOKEN_VALUE_ATTR);
		String name = (String) session.getAttribute(TOKEN_NAME_ATTR);
		return value != null && name != null && value.equals(request.getParameter(name));
	}
}
