package com.obbenor.woodstock.ui.dlsso;

import com.obbenor.woodstock.ui.ASIUIGlobals;

import java.util.ArrayList;

import javax.servlet.http.HttpSession;

/**
 * Notes a UI login of the session's user ("autho"), which DLSSOSessionHash has just registered.
 * With the concurrent login check on, the start times of the user's other live sessions on this
 * node are logged and kept in the session attribute concurrentSessionStarts (a list of epoch
 * milliseconds), for the pages to tell the user.
 */
public class LoginInfoHandler {

	public static final String CONCURRENT_SESSION_STARTS = "concurrentSessionStarts";

	public static void handleLogin(HttpSession session, boolean checkConcurrentLogin) {
		String user = (String) session.getAttribute(DLSSOSessionHash.USERNAME_ATTR);
		if (user == null)
			return;
		if (ASIUIGlobals.out.debug)
			ASIUIGlobals.out.logDebug("LoginInfoHandler: login of " + user + " in session " + session.getId());
		if (!checkConcurrentLogin)
			return;
		ArrayList<Long> starts = DLSSOSessionHash.getUsersSessionStarts(user);
		ArrayList<Long> others = new ArrayList<Long>();
		if (starts != null) {
			others.addAll(starts);
			others.remove(Long.valueOf(session.getCreationTime()));
		}
		if (!others.isEmpty()) {
			ASIUIGlobals.out.log("LoginInfoHandler: user " + user + " logged in while " + others.size() + " other session(s) of the user are active on this node");
			session.setAttribute(CONCURRENT_SESSION_STARTS, others);
		} else {
			session.removeAttribute(CONCURRENT_SESSION_STARTS);
		}
	}
}
