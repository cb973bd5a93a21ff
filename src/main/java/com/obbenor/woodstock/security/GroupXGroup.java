package com.obbenor.woodstock.security;

/**
 * A group's membership of a parent group, a row of SEC_GROUP_X_GROUP; the members of the group
 * hold the permissions of the parent too.
 */
public class GroupXGroup {

	private String groupKey;
	private String parentGroupKey;

	public GroupXGroup(String groupKey, String parentGroupKey, boolean enabled) {
		this.groupKey = groupKey;
		this.parentGroupKey = parentGroupKey;
	}

	public static boolean _checkExistence(String groupKey, String parentGroupKey) {
		return LinkTable.exists("SELECT 1 FROM SEC_GROUP_X_GROUP WHERE GROUP_KEY = ? AND PARENT_GROUP_KEY = ?", groupKey, parentGroupKey);
	}

	public boolean save() {
		boolean b = LinkTable.update("INSERT INTO SEC_GROUP_X_GROUP (GROUP_KEY, PARENT_GROUP_KEY) VALUES (?,?)", new Object[] { groupKey, parentGroupKey });
		SecurityManager.getInstance().reloadGroup(groupKey);
		SecurityManager.getInstance().removeUserFromCache(null);
		return b;
	}
}
