/*
 * Writes or deletes a user's direct rights on a permission in SEC_USER_X_PERM through
 * LinkTable.update, then by default has SecurityManager reload that user so its cached rights
 * follow the table. The WithoutRefreshCache and save(false) paths skip the reload, so a caller
 * batching changes must reload the user itself afterwards.
 */
package com.obbenor.woodstock.security;

/**
 * A user's own rights on a permission, a row of SEC_USER_X_PERM (rights bits as in User); a
 * disabled link gives no rights.
 */
public class UserXPerm {

	private String userKey;
	private String permissionKey;
	private boolean enabled;
	/**
	 * Kept by the three-argument constructor; only the four-argument one replaces it.
	 */
	private int rights = 2047;

	public UserXPerm(String userKey, String permissionKey, boolean enabled) {
		this.userKey = userKey;
		this.permissionKey = permissionKey;
		this.enabled = enabled;
	}

	public UserXPerm(String userKey, String permissionKey, boolean enabled, int rights) {
		this(userKey, permissionKey, enabled);
		this.rights = rights;
	}

	public static boolean remove(String userKey, String permissionKey) {
		return removeWithRefreshCache(userKey, permissionKey);
	}

	public static boolean removeWithRefreshCache(String userKey, String permissionKey) {
		// Deleting first lets the reload see the row gone; the reload runs even when the delete
		// reports false.
		boolean b = removeWithoutRefreshCache(userKey, permissionKey);
		SecurityManager.getInstance().reloadUser(userKey);
		return b;
	}

	public static boolean removeWithoutRefreshCache(String userKey, String permissionKey) {
		return LinkTable.update("DELETE FROM SEC_USER_X_PERM WHERE USER_KEY = ? AND PERMISSION_KEY = ?", new Object[] { userKey, permissionKey });
	}

	public boolean save() {
		return save(true);
	}

	public boolean save(boolean refreshCache) {
		// Always an INSERT, never an update; enabled is stored as STATUS 1, disabled as 0.
		boolean b = LinkTable.update("INSERT INTO SEC_USER_X_PERM (USER_KEY, PERMISSION_KEY, RIGHTS, STATUS) VALUES (?,?,?,?)",
				new Object[] { userKey, permissionKey, Integer.valueOf(rights), Integer.valueOf(enabled ? 1 : 0) });
		if (refreshCache)
			SecurityManager.getInstance().reloadUser(userKey);
		return b;
	}
}
