package com.obbenor.woodstock.security.authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A single sign-on provider: finds the user a request was signed on for, checks pages of an SSO
 * session and ends SSO sessions. SecurityManager makes providers by class name
 * (SSOAuthenticationPolicy); each needs a public no-argument constructor.
 */
public interface ISSOProvider {

	/**
	 * The id of the user the request is signed on for, null when it carries none.
	 */
	String authenticate(HttpServletRequest request) throws SSOException;

	/**
	 * Whether a page request of an SSO session still belongs to its user.
	 */
	boolean authenticatePage(HttpServletRequest request) throws SSOException;

	/**
	 * Ends the SSO session of the request.
	 *
	 * @param reason why (e.g. 2 session timeout, 5 the user is not known to the system)
	 * @param sessionType the kind of application session, or null
	 * @return true when the provider answered the request itself, false to let the application
	 *         handle it
	 */
	boolean invalidate(HttpServletRequest request, HttpServletResponse response, int reason, String sessionType) throws SSOException;
}
