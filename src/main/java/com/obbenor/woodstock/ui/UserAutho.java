package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.security.SecurityManager;
import com.obbenor.woodstock.security.User;
import com.obbenor.woodstock.util.frame.Manager;

import java.io.Serializable;

/**
 * The logged-in user of a UI session: who it is and what it may do. The user's record is read
 * from SecurityManager on each use, so changes to its permissions apply at once.
 */
public class UserAutho implements Serializable {
	static final long serialVersionUID = 1L;

	private final String userName;

	public UserAutho(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * The user's record, null when it no longer exists.
	 */
	public User getUser() {
		return SecurityManager.getInstance().getUser(userName);
	}

	/**
	 * The user's full name, or its id when it has none.
	 */
	public String getFullName() {
		User u = getUser();
		String n = u == null ? null : u.getFullName();
		return n == null || n.length() == 0 ? userName : n;
	}

	/**
	 * The name shown for the user: its full name, or its id.
	 */
	public String getDisplayname() {
		return getFullName();
	}

	public boolean hasPermission(String permission) {
		User u = getUser();
		return u != null && u.isEnabled() && u.hasPermission(permission);
	}

	/**
	 * Whether list searches keep their results by search value (ui property
	 * cacheSearchByValue, default false).
	 */
	public boolean cacheSearchByValue() {
		String v = Manager.getProperty("ui", "cacheSearchByValue", true);
		return v != null && Boolean.parseBoolean(v);
	}
}
