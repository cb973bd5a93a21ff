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
		Object sessionUser = session == null ? null : session.getAttribute("user");
		return sessionUser == null || user.equals(sessionUser);
	}

	/**
	 * Ends the application session; the application answers the request.
	 */
	public boolean invalidate(HttpServletRequest request, HttpServletResponse response, int reason, String sessionType) throws SSOException {
		HttpSession session = request.getSession(false);
		if (session != null) {
			try {
				session.invalidate();
			} catch (IllegalStateException e) {
				// already ended
			}
		}
		return false;
	}
}
