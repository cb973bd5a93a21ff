package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.security.SecurityManager;
import com.obbenor.woodstock.security.User;

/**
 * An account (user) as the UI shows it.
 */
public class EntityAutho implements java.io.Serializable {

	/**
	 * The full name of the user with the given id, or the id itself when no such user is known
	 * (null gives "").
	 */
	public static String getFullName(String userId) {
		if (userId == null)
			return "";
		User u = SecurityManager.getInstance().getUser(userId);
		if (u == null)
			return userId;
		String n = u.getFullName();
		return (n == null || n.trim().length() == 0) ? userId : n;
	}
}
