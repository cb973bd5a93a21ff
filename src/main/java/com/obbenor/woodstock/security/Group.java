package com.obbenor.woodstock.security;

import com.obbenor.woodstock.ui.WizardObject;
import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.util.frame.cache.ICacheLoader;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A group of users, a row of SEC_GROUP (the group key is its id, which is its name when made by
 * SecurityManager.addGroup). A group may belong to parent groups (SEC_GROUP_X_GROUP) and holds
 * permissions (SEC_GROUP_X_PERM). Groups are cached in GroupCache by id. As the object a wizard
 * edits, it carries the sub-groups and the permissions with rights picked there until they are
 * saved (adminui.servlet.SaveGroup).
 */
public class Group extends WizardObject implements Serializable {
	static final long serialVersionUID = 1L;

	private static final String COLUMNS = "GROUP_KEY, GROUP_ID, GROUP_NAME, ENTITY_ID, OWNER_ID, STATUS, PRINCIPAL";

	/**
	 * Loads groups into GroupCache (property set cache: GroupCache.loader).
	 */
	public static class Loader implements ICacheLoader {
		public Object load(Object key) throws Exception {
			return key == null ? null : Group.load(key.toString());
		}
	}

	private String groupKey;
	private String groupid;
	private String groupName;
	private String entityid;
	private String ownerid;
	private boolean enabled = true;
	private String principal;
	private boolean newGroup = true;
	private boolean duplicate = false;
	private Vector tmpGroups = new Vector();
	private NameValuePairs tmpPermsAddWithRights = new NameValuePairs();

	public Group() {
	}

	public Group(String groupname, String entityid, boolean enabled, String ownerid) {
		this.groupKey = groupname;
		this.groupid = groupname;
		this.groupName = groupname;
		this.entityid = entityid;
		this.enabled = enabled;
		this.ownerid = ownerid;
	}

	private static Group fromRow(ResultSet rs) throws SQLException {
		Group g = new Group();
		g.groupKey = rs.getString("GROUP_KEY");
		g.groupid = rs.getString("GROUP_ID");
		g.groupName = rs.getString("GROUP_NAME");
		g.entityid = rs.getString("ENTITY_ID");
		g.ownerid = rs.getString("OWNER_ID");
		g.enabled = rs.getInt("STATUS") == 1;
		g.principal = rs.getString("PRINCIPAL");
		g.newGroup = false;
		return g;
	}

	private static Vector query(String sql, String[] params) {
		return User.rows(sql, params, Group::fromRow, "[security.Group] ");
	}

	private static List<String> strings(String sql, String param) {
		Vector v = User.rows(sql, param == null ? null : new String[] { param }, rs -> rs.getString(1), "[security.Group] ");
		return v == null ? new ArrayList<String>() : new ArrayList<String>(v);
	}

	/**
	 * The enabled group with this id, null when there is none.
	 */
	public static Group load(String id) {
		Vector v = query("SELECT " + COLUMNS + " FROM SEC_GROUP WHERE GROUP_ID = ? AND STATUS = 1", new String[] { id });
		return v == null || v.isEmpty() ? null : (Group) v.elementAt(0);
	}

	/**
	 * The group with this key, null when there is none.
	 *
	 * @param enabledOnly true to find only an enabled group
	 */
	public static Group loadFromKey(String key, boolean enabledOnly) {
		Vector v = query("SELECT " + COLUMNS + " FROM SEC_GROUP WHERE GROUP_KEY = ?" + (enabledOnly ? " AND STATUS = 1" : ""), new String[] { key });
		return v == null || v.isEmpty() ? null : (Group) v.elementAt(0);
	}

	public static Vector loadAllGroups() {
		return query("SELECT " + COLUMNS + " FROM SEC_GROUP WHERE STATUS = 1 ORDER BY GROUP_ID", null);
	}

	/**
	 * The enabled groups whose id matches the filter (an SQL LIKE pattern; null for all).
	 */
	public static Vector loadGroups(String filter) {
		if (filter == null)
			return loadAllGroups();
		return query("SELECT " + COLUMNS + " FROM SEC_GROUP WHERE STATUS = 1 AND GROUP_ID LIKE ? ORDER BY GROUP_ID", new String[] { filter });
	}

	/**
	 * The enabled groups that meet a condition: where an SQL condition on SEC_GROUP with one ? for
	 * whereName (or null), order "desc" for descending id order.
	 */
	public static Vector loadGroups(String where, String whereName, String order) {
		StringBuilder q = new StringBuilder("SELECT " + COLUMNS + " FROM SEC_GROUP WHERE STATUS = 1");
		if (where != null && where.length() > 0)
			q.append(" AND ").append(where);
		q.append(" ORDER BY GROUP_ID ").append("desc".equalsIgnoreCase(order) ? "desc" : "asc");
		return query(q.toString(), whereName == null ? null : new String[] { whereName });
	}

	/**
	 * Whether an enabled group of this name exists.
	 */
	public static boolean checkExistence(String groupname) {
		return !strings("SELECT GROUP_ID FROM SEC_GROUP WHERE GROUP_NAME = ? AND STATUS = 1", groupname).isEmpty();
	}

	/**
	 * The ids of the enabled groups linked to the permission themselves.
	 */
	public static String[] loadDirectGroupNamesForPermission(String perm) {
		return strings("SELECT g.GROUP_ID FROM SEC_GROUP g, SEC_GROUP_X_PERM x WHERE g.STATUS = 1 AND g.GROUP_KEY = x.GROUP_KEY AND x.PERMISSION_KEY = ? ORDER BY g.GROUP_ID", perm).toArray(new String[0]);
	}

	/**
	 * The ids of the groups with these keys.
	 */
	public HashSet getGroupIdsFromKeys(HashSet groupKeys) {
		HashSet ids = new HashSet();
		if (groupKeys == null)
			return ids;
		for (Iterator it = groupKeys.iterator(); it.hasNext();) {
			Group g = loadFromKey(String.valueOf(it.next()), true);
			if (g != null)
				ids.add(g.getGroupid());
		}
		return ids;
	}

	/**
	 * Writes the group (insert when new, update otherwise) and drops it from the caches. A new
	 * group whose id is taken is not written; isDuplicate() then tells so.
	 */
	public boolean save() {
		Connection c = null;
		PreparedStatement st = null;
		duplicate = false;
		try {
			c = User.getConnection();
			if (newGroup) {
				st = c.prepareStatement("SELECT GROUP_KEY FROM SEC_GROUP WHERE GROUP_ID = ? AND STATUS = 1");
				st.setString(1, groupid);
				ResultSet rs = st.executeQuery();
				duplicate = rs.next();
				rs.close();
				st.close();
				if (duplicate)
					return false;
				// a disabled group of the same id is taken over
				st = c.prepareStatement("DELETE FROM SEC_GROUP WHERE GROUP_KEY = ?");
				st.setString(1, groupKey);
				st.executeUpdate();
				st.close();
				st = c.prepareStatement("INSERT INTO SEC_GROUP (GROUP_ID, GROUP_NAME, ENTITY_ID, OWNER_ID, STATUS, PRINCIPAL, GROUP_KEY) VALUES (?,?,?,?,?,?,?)");
			} else {
				st = c.prepareStatement("UPDATE SEC_GROUP SET GROUP_ID = ?, GROUP_NAME = ?, ENTITY_ID = ?, OWNER_ID = ?, STATUS = ?, PRINCIPAL = ? WHERE GROUP_KEY = ?");
			}
			st.setString(1, groupid);
			st.setString(2, groupName);
			st.setString(3, entityid);
			st.setString(4, ownerid);
			st.setInt(5, enabled ? 1 : 0);
			st.setString(6, principal);
			st.setString(7, groupKey);
			int n = st.executeUpdate();
			st.close();
			if (n != 1)
				return false;
			newGroup = false;
		} catch (Exception ex) {
			LogService.logException("[security.Group] save '" + groupid + "'", ex);
			return false;
		} finally {
			try {
				if (st != null)
					st.close();
			} catch (SQLException ignored) {
			}
			User.freeConnection(c);
		}
		SecurityManager.getInstance().reloadGroup(groupid);
		SecurityManager.getInstance().removeUserFromCache(null);
		return true;
	}

	public boolean isDuplicate() {
		return duplicate;
	}

	public boolean disable() {
		if (!enabled)
			return false;
		enabled = false;
		return true;
	}

	public boolean enable() {
		if (enabled)
			return false;
		enabled = true;
		return true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The ids of the groups this group belongs to directly.
	 */
	public String[] listGroups() {
		return strings("SELECT PARENT_GROUP_KEY FROM SEC_GROUP_X_GROUP WHERE GROUP_KEY = ? ORDER BY PARENT_GROUP_KEY", groupKey).toArray(new String[0]);
	}

	/**
	 * The ids of the permissions linked to this group.
	 */
	public String[] getPermIDsForGroup() {
		return strings("SELECT PERMISSION_KEY FROM SEC_GROUP_X_PERM WHERE GROUP_KEY = ? ORDER BY PERMISSION_KEY", groupKey).toArray(new String[0]);
	}

	/**
	 * The enabled permissions of a type linked to this group.
	 */
	public Permission[] listPermsByType(String permType) {
		List<Permission> l = new ArrayList<Permission>();
		String[] ids = getPermIDsForGroup();
		for (int i = 0; i < ids.length; i++) {
			Permission p = SecurityManager.getInstance().getPermission(ids[i]);
			if (p != null && p.isEnabled() && (permType == null || permType.equals(p.getPermType())))
				l.add(p);
		}
		return l.toArray(new Permission[0]);
	}

	/**
	 * Takes all sub-groups out of this group.
	 */
	public boolean removeMyGroupSubGroups() {
		Connection c = null;
		try {
			c = User.getConnection();
			try (PreparedStatement st = c.prepareStatement("DELETE FROM SEC_GROUP_X_GROUP WHERE PARENT_GROUP_KEY = ?")) {
				st.setString(1, groupKey);
				st.executeUpdate();
			}
		} catch (SQLException ex) {
			LogService.logException("[security.Group] removeMyGroupSubGroups '" + groupid + "'", ex);
			return false;
		} finally {
			User.freeConnection(c);
		}
		SecurityManager.getInstance().reloadGroup(groupid);
		SecurityManager.getInstance().removeUserFromCache(null);
		return true;
	}

	/**
	 * The ids of the sub-groups picked in the wizard ("false" for an entry left unpicked).
	 */
	public Vector getTmpGroups() {
		return tmpGroups;
	}

	public void setTmpGroups(Vector groups) {
		tmpGroups = groups == null ? new Vector() : groups;
	}

	/**
	 * The permissions picked in the wizard: permission id to its rights (a number).
	 */
	public NameValuePairs getTmpPermsAddWithRights() {
		return tmpPermsAddWithRights;
	}

	public void setTmpPermsAddWithRights(NameValuePairs perms) {
		tmpPermsAddWithRights = perms == null ? new NameValuePairs() : perms;
	}

	public String getGroupKey() {
		return groupKey;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getEntityid() {
		return entityid;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}
}
