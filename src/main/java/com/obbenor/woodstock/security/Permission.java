package com.obbenor.woodstock.security;

import com.obbenor.woodstock.ui.WizardObject;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.cache.ICacheLoader;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A permission users and groups are given rights on, a row of SEC_PERMISSION (the permission key
 * is its id). Its type sorts permissions; the application permission types are those of the
 * security property application_permission_types (comma separated, default UI). Permissions are
 * cached in PermissionCache by id. It is also the object the permission wizard edits.
 */
public class Permission extends WizardObject implements Serializable {
	static final long serialVersionUID = 1L;

	private static final String COLUMNS = "PERMISSION_KEY, PERMISSION_ID, PERMISSION_NAME, PERMISSION_TYPE, STATUS, PRINCIPAL";

	/**
	 * Loads permissions into PermissionCache (property set cache: PermissionCache.loader).
	 */
	public static class Loader implements ICacheLoader {
		public Object load(Object key) throws Exception {
			return key == null ? null : Permission.load(key.toString());
		}
	}

	private String permissionKey;
	private String permissionid;
	private String permission;
	private String permType;
	private boolean enabled = true;
	private String principal;
	private boolean force = true;
	private boolean existence = false;
	private boolean newPerm = true;

	public Permission(String name, boolean enabled) {
		this(name, name, enabled, null);
	}

	public Permission(String id, String name, boolean enabled, String type) {
		this.permissionKey = id;
		this.permissionid = id;
		this.permission = name;
		this.enabled = enabled;
		this.permType = type;
	}

	private Permission() {
	}

	/**
	 * The types whose permissions are application permissions.
	 */
	public static String[] getApplicationPermissionTypes() {
		String s = Manager.getProperty("security", "application_permission_types", true);
		if (s == null || s.trim().length() == 0)
			s = "UI";
		Vector v = new Vector();
		for (StringTokenizer t = new StringTokenizer(s, ", "); t.hasMoreTokens();)
			v.addElement(t.nextToken());
		return (String[]) v.toArray(new String[0]);
	}

	private static Permission fromRow(ResultSet rs) throws SQLException {
		Permission p = new Permission();
		p.permissionKey = rs.getString("PERMISSION_KEY");
		p.permissionid = rs.getString("PERMISSION_ID");
		p.permission = rs.getString("PERMISSION_NAME");
		p.permType = rs.getString("PERMISSION_TYPE");
		p.enabled = rs.getInt("STATUS") == 1;
		p.principal = rs.getString("PRINCIPAL");
		p.existence = p.enabled;
		p.newPerm = false;
		return p;
	}

	private static Vector query(String sql, String[] params) {
		return User.rows(sql, params, Permission::fromRow, "[security.Permission] ");
	}

	private static boolean update(String sql, String id) {
		Connection c = null;
		try {
			c = User.getConnection();
			try (PreparedStatement st = c.prepareStatement(sql)) {
				st.setString(1, id);
				st.executeUpdate();
			}
			return true;
		} catch (Exception ex) {
			LogService.logException("[security.Permission] " + sql, ex);
			return false;
		} finally {
			User.freeConnection(c);
		}
	}

	/**
	 * The permission with this id, enabled or not; null when there is none.
	 */
	public static Permission load(String id) {
		Vector v = query("SELECT " + COLUMNS + " FROM SEC_PERMISSION WHERE PERMISSION_ID = ?", new String[] { id });
		return v == null || v.isEmpty() ? null : (Permission) v.elementAt(0);
	}

	/**
	 * Deletes the permission and its links to users and groups.
	 */
	public static boolean remove(String id) {
		boolean b = update("DELETE FROM SEC_USER_X_PERM WHERE PERMISSION_KEY = ?", id) && update("DELETE FROM SEC_GROUP_X_PERM WHERE PERMISSION_KEY = ?", id)
				&& update("DELETE FROM SEC_PERMISSION WHERE PERMISSION_KEY = ?", id);
		SecurityManager.getInstance().removePermissionFromCache(id);
		return b;
	}

	/**
	 * Whether an enabled permission of this name exists.
	 */
	public static boolean checkExistence(String name) {
		Vector v = query("SELECT " + COLUMNS + " FROM SEC_PERMISSION WHERE PERMISSION_NAME = ? AND STATUS = 1", new String[] { name });
		return v != null && !v.isEmpty();
	}

	/**
	 * Whether a permission of this id exists, enabled or not.
	 */
	public static boolean checkExistenceWithoutStatus(String id) {
		return load(id) != null;
	}

	public static Vector loadAllPermissions() {
		return query("SELECT " + COLUMNS + " FROM SEC_PERMISSION WHERE STATUS = 1 ORDER BY PERMISSION_ID", null);
	}

	/**
	 * All enabled permissions by id.
	 */
	public static Hashtable loadAllPermissionsHash() {
		Hashtable h = new Hashtable();
		Vector v = loadAllPermissions();
		for (int i = 0; v != null && i < v.size(); i++) {
			Permission p = (Permission) v.elementAt(i);
			h.put(p.getPermissionid(), p);
		}
		return h;
	}

	public static Vector loadPermissionsByType(String[] types) {
		return loadPermissionsByType(types, true);
	}

	/**
	 * The enabled permissions of the types (all types when null).
	 *
	 * @param loadAllDetails unused: a permission has no details beyond its row
	 */
	public static Vector loadPermissionsByType(String[] types, boolean loadAllDetails) {
		if (types == null)
			return loadAllPermissions();
		if (types.length == 0)
			return new Vector();
		StringBuilder q = new StringBuilder("SELECT " + COLUMNS + " FROM SEC_PERMISSION WHERE STATUS = 1 AND PERMISSION_TYPE IN (");
		for (int i = 0; i < types.length; i++)
			q.append(i == 0 ? "?" : ", ?");
		q.append(") ORDER BY PERMISSION_ID");
		return query(q.toString(), types);
	}

	/**
	 * The enabled permissions whose id matches the filter (an SQL LIKE pattern; null for all).
	 */
	public static Vector loadPermissions(String filter) {
		if (filter == null)
			return loadAllPermissions();
		return query("SELECT " + COLUMNS + " FROM SEC_PERMISSION WHERE STATUS = 1 AND PERMISSION_ID LIKE ? ORDER BY PERMISSION_ID", new String[] { filter });
	}

	/**
	 * The enabled permissions that meet a condition: where an SQL condition on SEC_PERMISSION with
	 * one ? for whereName (or null), order "desc" for descending id order.
	 */
	public static Vector loadPermissions(String where, String whereName, String order) {
		return select(where, whereName, order, null);
	}

	/**
	 * As loadPermissions(where, whereName, order), of the application permission types only.
	 */
	public static Vector listApplicationPermissions(String where, String whereName, String order) {
		return select(where, whereName, order, getApplicationPermissionTypes());
	}

	private static Vector select(String where, String whereName, String order, String[] types) {
		StringBuilder q = new StringBuilder("SELECT " + COLUMNS + " FROM SEC_PERMISSION WHERE STATUS = 1");
		if (where != null && where.length() > 0)
			q.append(" AND ").append(where);
		Vector params = new Vector();
		if (whereName != null)
			params.addElement(whereName);
		if (types != null) {
			q.append(" AND PERMISSION_TYPE IN (");
			for (int i = 0; i < types.length; i++) {
				q.append(i == 0 ? "?" : ", ?");
				params.addElement(types[i]);
			}
			q.append(types.length == 0 ? "NULL)" : ")");
		}
		q.append(" ORDER BY PERMISSION_ID ").append("desc".equalsIgnoreCase(order) ? "desc" : "asc");
		return query(q.toString(), (String[]) params.toArray(new String[0]));
	}

	public boolean save() {
		return save(true, null);
	}

	public boolean save(boolean doRefreshCache) {
		return save(doRefreshCache, null);
	}

	/**
	 * Writes the permission (insert when new, update otherwise) when force is on; with force off
	 * nothing is written. Then drops it from the caches if asked.
	 *
	 * @param c the connection to write on, or null for one of the pool
	 */
	public boolean save(boolean doRefreshCache, Connection c) {
		if (force) {
			boolean own = c == null;
			try {
				if (own)
					c = User.getConnection();
				PreparedStatement st;
				if (newPerm)
					st = c.prepareStatement("INSERT INTO SEC_PERMISSION (PERMISSION_ID, PERMISSION_NAME, PERMISSION_TYPE, STATUS, PRINCIPAL, PERMISSION_KEY) VALUES (?,?,?,?,?,?)");
				else
					st = c.prepareStatement("UPDATE SEC_PERMISSION SET PERMISSION_ID = ?, PERMISSION_NAME = ?, PERMISSION_TYPE = ?, STATUS = ?, PRINCIPAL = ? WHERE PERMISSION_KEY = ?");
				int n;
				try {
					st.setString(1, permissionid);
					st.setString(2, permission);
					st.setString(3, permType);
					st.setInt(4, enabled ? 1 : 0);
					st.setString(5, principal);
					st.setString(6, permissionKey);
					n = st.executeUpdate();
				} finally {
					st.close();
				}
				if (n != 1)
					return false;
				newPerm = false;
				existence = enabled;
			} catch (SQLException ex) {
				LogService.logException("[security.Permission] save '" + permissionid + "'", ex);
				return false;
			} finally {
				if (own)
					User.freeConnection(c);
			}
		}
		if (doRefreshCache) {
			SecurityManager.getInstance().reloadPermission(permissionid);
			SecurityManager.getInstance().removeUserFromCache(null);
		}
		return true;
	}

	public boolean disable() {
		if (!enabled)
			return false;
		enabled = false;
		return true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Whether the permission is stored and enabled.
	 */
	public boolean getExistence() {
		return existence;
	}

	/**
	 * Whether save() writes to the database (true) or only refreshes the caches.
	 */
	public void setForce(boolean force) {
		this.force = force;
	}

	public String getPermissionKey() {
		return permissionKey;
	}

	public String getPermissionid() {
		return permissionid;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String name) {
		this.permission = name;
	}

	public String getPermType() {
		return permType;
	}

	public void setPermType(String type) {
		this.permType = type;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}
}
