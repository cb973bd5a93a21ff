package com.obbenor.woodstock.security.authentication;

import com.obbenor.woodstock.security.SecurityManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The SSO provider for a signing-on proxy in front of the web applications: the proxy puts the
 * user id in the HTTP header the SSO policy names (SSO_HTTP_USERID_HEADER).
 */
public class SSOProviderDefault implements ISSOProvider {

	private String header() {
		return SecurityManager.getInstance().getSSOAuthenticationHeader();
	}

	public String authenticate(HttpServletRequest request) throws SSOException {
		String h = header();
		if (h == null)
			return null;
		String user = request.getHeader(h);
		return user == null || user.trim().length() == 0 ? null : user.trim();
	}

	/**
	 * The header must still name the session's user.
	 */
	public boolean authenticatePage(HttpServletRequest request) throws SSOException {
		String user = authenticate(request);
		if (user == null)
			throw new SSOException("SSO header " + header() + " missing on page " + request.getRequestURI(), 1);
		HttpSession session = request.getSession(false);
		Object sessionUser = session == null ? null : session.getAttribute("autho");
		return sessionUser == null || user.equals(sessionUser);
	}

	/**
	 * A signing-on proxy keeps no session here to end: the application's session is left to the
	 * application, which answers the request.
	 */
	public boolean invalidate(HttpServletRequest request, HttpServletResponse response, int reason, String sessionType) throws SSOException {
		return false;
	}
}
