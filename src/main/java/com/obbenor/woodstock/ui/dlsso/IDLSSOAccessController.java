package com.obbenor.woodstock.ui.dlsso;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Sets up the single sign-on session of a web app for a user it has just authenticated, so the
 * other web apps of the node accept the session.
 */
public interface IDLSSOAccessController {

	void initializeSSOSession(ServletContext context, HttpSession session, HttpServletRequest request, String userName) throws Exception;
}
