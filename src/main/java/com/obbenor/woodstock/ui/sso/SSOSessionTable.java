package com.obbenor.woodstock.ui.sso;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

/**
 * The single sign-on sessions of this JVM by HTTP session id, so a provider can still be found
 * when the session has timed out. An entry is dropped an hour after its session's last access.
 */
public class SSOSessionTable {

	private static final long KEEP_MS = 3600000L;

	private static final Map<String, Object[]> table = new ConcurrentHashMap<String, Object[]>();

	/**
	 * Records the SSO data of a session from its attributes.
	 */
	public static void update(HttpSession session) {
		String cls = (String) session.getAttribute("SSO_AUTHENTICATION_CLASS.");
		String type = (String) session.getAttribute("session_type");
		Object user = session.getAttribute("user");
		purge();
		table.put(session.getId(), new Object[] { new SessionDataSSO(cls, type, user == null ? null : user.toString()), Long.valueOf(System.currentTimeMillis()) });
	}

	/**
	 * The SSO data of a session id, null when there is none.
	 */
	public static SessionDataSSO get(String sessionId) {
		Object[] e = sessionId == null ? null : table.get(sessionId);
		return e == null ? null : (SessionDataSSO) e[0];
	}

	public static void remove(String sessionId) {
		if (sessionId != null)
			table.remove(sessionId);
	}

	private static void purge() {
		long old = System.currentTimeMillis() - KEEP_MS;
		for (Iterator<Object[]> it = table.values().iterator(); it.hasNext();) {
			if (((Long) it.next()[1]).longValue() < old)
				it.remove();
		}
	}
}
