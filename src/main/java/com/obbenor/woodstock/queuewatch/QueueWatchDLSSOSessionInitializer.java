package com.obbenor.woodstock.queuewatch;

import com.obbenor.woodstock.ui.dlsso.DLSSOSessionHash;
import com.obbenor.woodstock.ui.dlsso.IDLSSOAccessController;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The queue watcher's single sign-on set-up: the session belongs to the user that just logged in
 * and is marked authenticated, so the cookie that queueWatcher then creates signs the user on.
 */
public class QueueWatchDLSSOSessionInitializer implements IDLSSOAccessController {

	public void initializeSSOSession(ServletContext context, HttpSession session, HttpServletRequest request, String userName) throws Exception {
		session.setAttribute(DLSSOSessionHash.USERNAME_ATTR, userName);
		session.setAttribute(DLSSOSessionHash.USER_AUTHENTICATED, "true");
	}
}
