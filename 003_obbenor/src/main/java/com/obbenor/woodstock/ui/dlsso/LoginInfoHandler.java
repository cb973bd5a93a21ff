package com.obbenor.woodstock.ui.dlsso;

import com.obbenor.woodstock.ui.ASIUIGlobals;
import com.obbenor.woodstock.ui.UserNodeActiveSessionStarts;
import com.obbenor.woodstock.util.frame.Manager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * Keeps the UI logins of this node: for each user ("autho" of the session) its live sessions and
 * when they started. With the concurrent login check on, a new login of a user ends the user's
 * earlier sessions on this node.
 */
public class LoginInfoHandler {

	private static final Hashtable<String, List<HttpSession>> userSessions = new Hashtable<String, List<HttpSession>>();

	/**
	 * Records the login of the session's user.
	 */
	public static void handleLogin(HttpSession session, boolean checkConcurrentLogin) {
		String user = (String) session.getAttribute(DLSSOSessionHash.USERNAME_ATTR);
		if (user == null)
			return;
		List<HttpSession> ended = new ArrayList<HttpSession>();
		synchronized (userSessions) {
			List<HttpSession> l = live(user);
			if (checkConcurrentLogin) {
				for (HttpSession s : l) {
					if (s != session)
						ended.add(s);
				}
				l.removeAll(ended);
			}
			if (!l.contains(session))
				l.add(session);
		}
		for (HttpSession s : ended) {
			ASIUIGlobals.out.log("LoginInfoHandler: user " + user + " logged in again; ending its earlier session " + s.getId());
			try {
				s.invalidate();
			} catch (IllegalStateException e) {
				// already ended
			}
		}
	}

	/**
	 * The user's sessions that have not ended (caller holds the lock).
	 */
	private static List<HttpSession> live(String user) {
		List<HttpSession> l = userSessions.get(user);
		if (l == null) {
			l = new ArrayList<HttpSession>();
			userSessions.put(user, l);
		}
		for (Iterator<HttpSession> it = l.iterator(); it.hasNext();) {
			try {
				it.next().getCreationTime();
			} catch (IllegalStateException e) {
				it.remove();
			}
		}
		return l;
	}

	/**
	 * When the user's live sessions on this node started.
	 */
	public static UserNodeActiveSessionStarts getActiveSessionStarts(String user) {
		UserNodeActiveSessionStarts starts = new UserNodeActiveSessionStarts();
		String node = Manager.getProperty("si_config", "NODE_NAME", true);
		synchronized (userSessions) {
			for (HttpSession s : live(user)) {
				try {
					starts.addSessionStart(user, node, s.getCreationTime());
				} catch (IllegalStateException e) {
					// ended meanwhile
				}
			}
		}
		return starts;
	}
}
