/*
 * Writes and deletes a group's SEC_GROUP_X_PERM rows through LinkTable.update, and afterwards
 * reloads the group in SecurityManager and calls removeUserFromCache with null, unless a
 * no-refresh variant is used.
 */
package com.obbenor.woodstock.security;

/**
 * A group's rights on a permission, a row of SEC_GROUP_X_PERM (rights bits as in User).
 */
public class GroupXPerm {

	private String groupKey;
	private String permissionKey;
	private int rights;

	/**
	 * enabled is not kept; only the two keys and rights reach the row.
	 */
	public GroupXPerm(String groupKey, String permissionKey, boolean enabled, int rights) {
		this.groupKey = groupKey;
		this.permissionKey = permissionKey;
		this.rights = rights;
	}

	private static void refresh(String groupKey) {
		SecurityManager.getInstance().reloadGroup(groupKey);
		SecurityManager.getInstance().removeUserFromCache(null);
	}

	public static boolean remove(String groupKey, String permissionKey) {
		// The caches are refreshed even when the delete fails.
		boolean b = removeWithoutRefreshCache(groupKey, permissionKey);
		refresh(groupKey);
		return b;
	}

	public static boolean removeWithoutRefreshCache(String groupKey, String permissionKey) {
		return LinkTable.update("DELETE FROM SEC_GROUP_X_PERM WHERE GROUP_KEY = ? AND PERMISSION_KEY = ?", new Object[] { groupKey, permissionKey });
	}

	public boolean save() {
		return save(true);
	}

	/**
	 * With refreshCache false the SecurityManager caches are left untouched, so cached group
	 * rights stay as before.
	 */
	public boolean save(boolean refreshCache) {
		boolean b = LinkTable.update("INSERT INTO SEC_GROUP_X_PERM (GROUP_KEY, PERMISSION_KEY, RIGHTS) VALUES (?,?,?)", new Object[] { groupKey, permissionKey, Integer.valueOf(rights) });
		if (refreshCache)
			refresh(groupKey);
		return b;
	}
}
