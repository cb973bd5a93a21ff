package com.obbenor.woodstock.security;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.cache.ICacheLoader;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A user of the system, a row of YFS_USER (the user key is the login id). Its rights on a
 * permission are those of its own permission links (SEC_USER_X_PERM) together with those of its
 * groups and their parent groups (SEC_GROUP_X_PERM). Users are cached in UserCache by id.
 */
public class User implements Serializable {
	static final long serialVersionUID = 1L;

	/** Rights bits of a permission link. */
	public static final int RIGHT_READ = 1;
	public static final int RIGHT_WRITE = 2;
	public static final int RIGHT_EXECUTE = 4;
	public static final int RIGHT_DELETE = 8;

	public static final String INTERNAL = "INTERNAL";
	public static final String EXTERNAL = "EXTERNAL";

	private static final String COLUMNS = "USER_KEY, LOGINID, PASSWORD, SALT, LOCALECODE, EMAIL, FIRST_NAME, LAST_NAME, PAGER, VERSION, SUPERUSER, PARENT_ID, ENTITY_ID, STATUS, SESSION_TIMEOUT, AUTHENTICATED_BY, SECURITY_CODE, PASSWORD_POLICY_ID, PWD_MOD_DATE, CHANGE_PASS_NEXT, REMOTE_USER_KEY, PRINCIPAL";

	/**
	 * Loads users into UserCache (property set cache: UserCache.loader).
	 */
	public static class Loader implements ICacheLoader {
		public Object load(Object key) throws Exception {
			return key == null ? null : User.load(key.toString(), false);
		}
	}

	/**
	 * The remote (public) keys a user may log in with.
	 */
	public static class UserExt implements Serializable {
		static final long serialVersionUID = 1L;

		private String[] remoteUserKeys = new String[0];

		public String[] getRemoteUserKeys() {
			return remoteUserKeys;
		}

		public void setRemoteUserKeys(String[] keys) {
			remoteUserKeys = keys == null ? new String[0] : keys;
		}
	}

	private String userKey;
	private String userName;
	private String password;
	private String salt;
	private String lang;
	private String email;
	private String fname;
	private String lname;
	private String pager;
	private String version;
	private String downloadtime;
	private boolean superuser;
	private String parentid;
	private String entityid;
	private int status = 1;
	private int timeout;
	private String authenticatedBy = INTERNAL;
	private int securityCode;
	private String policyID;
	private Date pwdModDate;
	private boolean changePassNext;
	private String remoteUserKey;
	private String principal;
	private boolean newUser = true;
	private UserExt userExt;

	private String[] groups;
	private Map<String, Integer> rights;

	public User(String uid, String pass, String lang, String email, String fname, String lname, String pager, String version, String downloadtime, boolean superuser, String parentid, String entityid,
			int status, int timeout) {
		this.userKey = uid;
		this.userName = uid;
		changeUserAttributes(pass, lang, email, fname, lname, pager, version, downloadtime, superuser, parentid, entityid, status, timeout);
	}

	private User() {
	}

	/**
	 * Replaces the attributes of a user; the id stays.
	 */
	public void changeUserAttributes(String pass, String lang, String email, String fname, String lname, String pager, String version, String downloadtime, boolean superuser, String parentid,
			String entityid, int status, int timeout) {
		this.password = pass;
		this.lang = lang;
		this.email = email;
		this.fname = fname;
		this.lname = lname;
		this.pager = pager;
		this.version = version;
		this.downloadtime = downloadtime;
		this.superuser = superuser;
		this.parentid = parentid;
		this.entityid = entityid;
		this.status = status;
		this.timeout = timeout;
	}

	private static String dbPool() {
		return Manager.getProperties().getProperty("dbPool");
	}

	static Connection getConnection() throws SQLException {
		return JDBCService.getConnection(dbPool());
	}

	static void freeConnection(Connection c) {
		if (c == null)
			return;
		try {
			JDBCService.freeConnection(dbPool(), c);
		} catch (Exception ex) {
			LogService.logException("[security.User] freeConnection", ex);
		}
	}

	private static User fromRow(ResultSet rs) throws SQLException {
		User u = new User();
		u.userKey = rs.getString("USER_KEY");
		u.userName = rs.getString("LOGINID");
		u.password = rs.getString("PASSWORD");
		u.salt = rs.getString("SALT");
		u.lang = rs.getString("LOCALECODE");
		u.email = rs.getString("EMAIL");
		u.fname = rs.getString("FIRST_NAME");
		u.lname = rs.getString("LAST_NAME");
		u.pager = rs.getString("PAGER");
		u.version = rs.getString("VERSION");
		u.superuser = rs.getInt("SUPERUSER") == 1;
		u.parentid = rs.getString("PARENT_ID");
		u.entityid = rs.getString("ENTITY_ID");
		u.status = rs.getInt("STATUS");
		u.timeout = rs.getInt("SESSION_TIMEOUT");
		u.authenticatedBy = rs.getString("AUTHENTICATED_BY");
		u.securityCode = rs.getInt("SECURITY_CODE");
		u.policyID = rs.getString("PASSWORD_POLICY_ID");
		u.pwdModDate = rs.getDate("PWD_MOD_DATE");
		u.changePassNext = rs.getInt("CHANGE_PASS_NEXT") == 1;
		u.remoteUserKey = rs.getString("REMOTE_USER_KEY");
		u.principal = rs.getString("PRINCIPAL");
		u.newUser = false;
		u.userExt = new UserExt();
		if (u.remoteUserKey != null)
			u.userExt.setRemoteUserKeys(new String[] { u.remoteUserKey });
		return u;
	}

	/**
	 * The user with this key (its id), with its groups; null when there is none.
	 */
	public static User load(String userkey) {
		return load(userkey, false);
	}

	/**
	 * The user with this id, or null when there is none or reading failed (logged).
	 *
	 * @param lazy true to leave the groups to be read on first use
	 */
	public static User load(String uid, boolean lazy) {
		if (uid == null)
			return null;
		Connection c = null;
		try {
			c = getConnection();
			User u;
			try (PreparedStatement st = c.prepareStatement("SELECT " + COLUMNS + " FROM YFS_USER WHERE LOGINID = ?")) {
				st.setString(1, uid);
				ResultSet rs = st.executeQuery();
				u = rs.next() ? fromRow(rs) : null;
				rs.close();
			}
			if (u != null && !lazy)
				u.groups = readGroups(c, u.userKey);
			return u;
		} catch (Exception ex) {
			LogService.logException("[security.User] load '" + uid + "'", ex);
			return null;
		} finally {
			freeConnection(c);
		}
	}

	private static Vector query(String sql, String[] params, boolean lazy) {
		Vector v = rows(sql, params, User::fromRow, "[security.User] ");
		if (v == null || lazy)
			return v;
		Connection c = null;
		try {
			c = getConnection();
			for (int i = 0; i < v.size(); i++) {
				User u = (User) v.elementAt(i);
				u.groups = readGroups(c, u.userKey);
			}
			return v;
		} catch (Exception ex) {
			LogService.logException("[security.User] " + sql, ex);
			return null;
		} finally {
			freeConnection(c);
		}
	}

	private static Vector names(String sql, String[] params) {
		return rows(sql, params, rs -> rs.getString(1), "[security.User] ");
	}

	/** Reads one object from the current row of a result set. */
	interface RowReader {
		Object read(ResultSet rs) throws SQLException;
	}

	/**
	 * The rows of a query over the security tables (string parameters), each read by reader; null,
	 * logged under who, when the query fails.
	 */
	static Vector rows(String sql, String[] params, RowReader reader, String who) {
		Vector v = new Vector();
		Connection c = null;
		try {
			c = getConnection();
			try (PreparedStatement st = c.prepareStatement(sql)) {
				for (int i = 0; params != null && i < params.length; i++)
					st.setString(i + 1, params[i]);
				ResultSet rs = st.executeQuery();
				while (rs.next())
					v.addElement(reader.read(rs));
				rs.close();
			}
			return v;
		} catch (Exception ex) {
			LogService.logException(who + sql, ex);
			return null;
		} finally {
			freeConnection(c);
		}
	}

	/**
	 * All enabled users, ordered by id.
	 */
	public static Vector loadAllUsers() {
		return query("SELECT " + COLUMNS + " FROM YFS_USER WHERE STATUS = 1 ORDER BY LOGINID", null, false);
	}

	/**
	 * The ids of all enabled users, ordered.
	 */
	public static Vector loadAllUserNames() {
		return names("SELECT LOGINID FROM YFS_USER WHERE STATUS = 1 ORDER BY LOGINID", null);
	}

	/**
	 * The enabled users whose id matches the filter (an SQL LIKE pattern; null for all).
	 */
	public static Vector loadUsers(String filter) {
		if (filter == null)
			return loadAllUsers();
		return query("SELECT " + COLUMNS + " FROM YFS_USER WHERE STATUS = 1 AND LOGINID LIKE ? ORDER BY LOGINID", new String[] { filter }, false);
	}

	public static Vector loadUsers(String where, String whereName, String order) {
		return loadUsers(where, whereName, order, false);
	}

	/**
	 * The enabled users that meet a condition.
	 *
	 * @param where an SQL condition on YFS_USER with one ? for whereName, or null
	 * @param whereName the value of the ?, or null when where has none
	 * @param order "desc" for descending id order, anything else ascending
	 * @param lazy true to leave each user's groups to be read on first use
	 */
	public static Vector loadUsers(String where, String whereName, String order, boolean lazy) {
		StringBuilder q = new StringBuilder("SELECT " + COLUMNS + " FROM YFS_USER WHERE STATUS = 1");
		if (where != null && where.length() > 0)
			q.append(" AND ").append(where);
		q.append(" ORDER BY LOGINID ").append("desc".equalsIgnoreCase(order) ? "desc" : "asc");
		return query(q.toString(), whereName == null ? null : new String[] { whereName }, lazy);
	}

	/**
	 * The enabled users that are direct members of any of the groups (ids) and meet the condition
	 * (an SQL condition on YFS_USER without parameters, or null).
	 */
	public static Vector loadUsersByGroup(String where, String order, ArrayList groups) {
		if (groups == null || groups.isEmpty())
			return new Vector();
		StringBuilder q = new StringBuilder("SELECT DISTINCT " + COLUMNS.replaceAll("(\\w+)", "u.$1") + " FROM YFS_USER u, SEC_USER_X_GROUP x WHERE u.STATUS = 1 AND u.USER_KEY = x.USER_KEY AND x.GROUP_KEY IN (");
		for (int i = 0; i < groups.size(); i++)
			q.append(i == 0 ? "?" : ", ?");
		q.append(")");
		if (where != null && where.length() > 0)
			q.append(" AND ").append(where);
		q.append(" ORDER BY u.LOGINID ").append("desc".equalsIgnoreCase(order) ? "desc" : "asc");
		String[] p = new String[groups.size()];
		for (int i = 0; i < p.length; i++)
			p[i] = String.valueOf(groups.get(i));
		return query(q.toString(), p, true);
	}

	/**
	 * The ids of the enabled users that hold the permission, directly or through their groups.
	 */
	public static String[] loadUserNamesForPermission(String perm) {
		Set<String> result = new LinkedHashSet<String>();
		String[] direct = loadDirectUserNamesForPermission(perm);
		if (direct != null)
			result.addAll(java.util.Arrays.asList(direct));
		Vector all = loadAllUserNames();
		if (all != null) {
			for (int i = 0; i < all.size(); i++) {
				String uid = (String) all.elementAt(i);
				if (!result.contains(uid)) {
					User u = load(uid, false);
					if (u != null && u.getRights(perm) != 0)
						result.add(uid);
				}
			}
		}
		return result.toArray(new String[0]);
	}

	/**
	 * The ids of the enabled users linked to the permission themselves (not through a group).
	 */
	public static String[] loadDirectUserNamesForPermission(String perm) {
		Vector v = names("SELECT u.LOGINID FROM YFS_USER u, SEC_USER_X_PERM x WHERE u.STATUS = 1 AND u.USER_KEY = x.USER_KEY AND x.STATUS = 1 AND x.PERMISSION_KEY = ? ORDER BY u.LOGINID",
				new String[] { perm });
		return v == null ? new String[0] : (String[]) v.toArray(new String[0]);
	}

	private static String[] readGroups(Connection c, String userKey) throws SQLException {
		List<String> l = new ArrayList<String>();
		try (PreparedStatement st = c.prepareStatement("SELECT GROUP_KEY FROM SEC_USER_X_GROUP WHERE USER_KEY = ? ORDER BY GROUP_KEY")) {
			st.setString(1, userKey);
			ResultSet rs = st.executeQuery();
			while (rs.next())
				l.add(rs.getString(1));
			rs.close();
		}
		return l.toArray(new String[0]);
	}

	/**
	 * Writes the user (insert when new, update otherwise) and drops it from the caches.
	 */
	public boolean save() {
		Connection c = null;
		try {
			c = getConnection();
			PreparedStatement st;
			if (newUser) {
				st = c.prepareStatement("INSERT INTO YFS_USER (LOGINID, PASSWORD, SALT, LOCALECODE, EMAIL, FIRST_NAME, LAST_NAME, PAGER, VERSION, SUPERUSER, PARENT_ID, ENTITY_ID, STATUS, SESSION_TIMEOUT, AUTHENTICATED_BY, SECURITY_CODE, PASSWORD_POLICY_ID, PWD_MOD_DATE, CHANGE_PASS_NEXT, REMOTE_USER_KEY, PRINCIPAL, USER_KEY) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			} else {
				st = c.prepareStatement("UPDATE YFS_USER SET LOGINID = ?, PASSWORD = ?, SALT = ?, LOCALECODE = ?, EMAIL = ?, FIRST_NAME = ?, LAST_NAME = ?, PAGER = ?, VERSION = ?, SUPERUSER = ?, PARENT_ID = ?, ENTITY_ID = ?, STATUS = ?, SESSION_TIMEOUT = ?, AUTHENTICATED_BY = ?, SECURITY_CODE = ?, PASSWORD_POLICY_ID = ?, PWD_MOD_DATE = ?, CHANGE_PASS_NEXT = ?, REMOTE_USER_KEY = ?, PRINCIPAL = ?, MODIFYTS = CURRENT_TIMESTAMP WHERE USER_KEY = ?");
			}
			int i = 1;
			st.setString(i++, userName);
			st.setString(i++, password);
			st.setString(i++, salt);
			st.setString(i++, lang);
			st.setString(i++, email);
			st.setString(i++, fname);
			st.setString(i++, lname);
			st.setString(i++, pager);
			st.setString(i++, version);
			st.setInt(i++, superuser ? 1 : 0);
			st.setString(i++, parentid);
			st.setString(i++, entityid);
			st.setInt(i++, status);
			st.setInt(i++, timeout);
			st.setString(i++, authenticatedBy == null ? INTERNAL : authenticatedBy);
			st.setInt(i++, securityCode);
			st.setString(i++, policyID);
			st.setDate(i++, pwdModDate);
			st.setInt(i++, changePassNext ? 1 : 0);
			st.setString(i++, remoteUserKey);
			st.setString(i++, principal);
			st.setString(i++, userKey);
			int n = st.executeUpdate();
			st.close();
			if (n != 1)
				return false;
			newUser = false;
		} catch (Exception ex) {
			LogService.logException("[security.User] save '" + userName + "'", ex);
			return false;
		} finally {
			freeConnection(c);
		}
		SecurityManager.getInstance().reloadUser(userName);
		return true;
	}

	/**
	 * Sets the status to disabled (0).
	 *
	 * @return whether that changed the status
	 */
	public boolean disable() {
		if (status == 0)
			return false;
		status = 0;
		return true;
	}

	/**
	 * Sets the status to enabled (1).
	 *
	 * @return whether that changed the status
	 */
	public boolean enable() {
		if (status == 1)
			return false;
		status = 1;
		return true;
	}

	public boolean isEnabled() {
		return status == 1;
	}

	/**
	 * The ids of the groups the user belongs to directly.
	 */
	public String[] listGroups() {
		if (groups == null) {
			Connection c = null;
			try {
				c = getConnection();
				groups = readGroups(c, userKey);
			} catch (SQLException ex) {
				LogService.logException("[security.User] listGroups '" + userName + "'", ex);
				return new String[0];
			} finally {
				freeConnection(c);
			}
		}
		return groups;
	}

	/**
	 * The user's groups and, through SEC_GROUP_X_GROUP, every group above them.
	 */
	private Set<String> allGroups(Connection c) throws SQLException {
		Set<String> all = new LinkedHashSet<String>();
		List<String> todo = new ArrayList<String>(java.util.Arrays.asList(listGroups()));
		try (PreparedStatement st = c.prepareStatement("SELECT PARENT_GROUP_KEY FROM SEC_GROUP_X_GROUP WHERE GROUP_KEY = ?")) {
			while (!todo.isEmpty()) {
				String g = todo.remove(0);
				if (!all.add(g))
					continue;
				st.setString(1, g);
				ResultSet rs = st.executeQuery();
				while (rs.next())
					todo.add(rs.getString(1));
				rs.close();
			}
		}
		return all;
	}

	/**
	 * Reads the rights of every permission the user holds: the OR of its enabled own links and the
	 * links of its enabled groups, over enabled permissions.
	 */
	private synchronized Map<String, Integer> rights() {
		if (rights != null)
			return rights;
		Map<String, Integer> m = new HashMap<String, Integer>();
		Connection c = null;
		PreparedStatement st = null;
		try {
			c = getConnection();
			st = c.prepareStatement("SELECT x.PERMISSION_KEY, x.RIGHTS FROM SEC_USER_X_PERM x, SEC_PERMISSION p WHERE x.USER_KEY = ? AND x.STATUS = 1 AND p.PERMISSION_KEY = x.PERMISSION_KEY AND p.STATUS = 1");
			st.setString(1, userKey);
			ResultSet rs = st.executeQuery();
			while (rs.next())
				or(m, rs.getString(1), rs.getInt(2));
			rs.close();
			st.close();
			st = c.prepareStatement("SELECT x.PERMISSION_KEY, x.RIGHTS FROM SEC_GROUP_X_PERM x, SEC_PERMISSION p, SEC_GROUP g WHERE x.GROUP_KEY = ? AND g.GROUP_KEY = x.GROUP_KEY AND g.STATUS = 1 AND p.PERMISSION_KEY = x.PERMISSION_KEY AND p.STATUS = 1");
			for (Iterator<String> it = allGroups(c).iterator(); it.hasNext();) {
				st.setString(1, it.next());
				rs = st.executeQuery();
				while (rs.next())
					or(m, rs.getString(1), rs.getInt(2));
				rs.close();
			}
			st.close();
		} catch (SQLException ex) {
			LogService.logException("[security.User] rights of '" + userName + "'", ex);
			return m;
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (SQLException ex) {
					LogService.logException("[security.User] rights of '" + userName + "'", ex);
				}
			}
			freeConnection(c);
		}
		rights = m;
		return m;
	}

	private static void or(Map<String, Integer> m, String perm, int r) {
		Integer old = m.get(perm);
		m.put(perm, Integer.valueOf(old == null ? r : (old.intValue() | r)));
	}

	/**
	 * The rights bits the user holds on a permission (id), 0 for none.
	 */
	public int getRights(String perm) {
		Integer r = rights().get(perm);
		return r == null ? 0 : r.intValue();
	}

	public boolean hasPermission(String perm) {
		return rights().containsKey(perm);
	}

	public boolean canRead(String perm) {
		return (getRights(perm) & RIGHT_READ) != 0;
	}

	public boolean canWrite(String perm) {
		return (getRights(perm) & RIGHT_WRITE) != 0;
	}

	public boolean canExecute(String perm) {
		return (getRights(perm) & RIGHT_EXECUTE) != 0;
	}

	public boolean canDelete(String perm) {
		return (getRights(perm) & RIGHT_DELETE) != 0;
	}

	/**
	 * The ids of the user's permissions: status -1 every one it holds directly or through its
	 * groups, 1 those it holds enabled, 0 its own links that are disabled.
	 */
	public String[] getPermIDsForUser(int linkStatus) {
		if (linkStatus == 1)
			return rights().keySet().toArray(new String[0]);
		Set<String> ids = new HashSet<String>();
		if (linkStatus == -1)
			ids.addAll(rights().keySet());
		Connection c = null;
		try {
			c = getConnection();
			try (PreparedStatement st = c.prepareStatement("SELECT PERMISSION_KEY FROM SEC_USER_X_PERM WHERE USER_KEY = ? AND STATUS = 0")) {
				st.setString(1, userKey);
				ResultSet rs = st.executeQuery();
				while (rs.next())
					ids.add(rs.getString(1));
				rs.close();
			}
		} catch (SQLException ex) {
			LogService.logException("[security.User] getPermIDsForUser '" + userName + "'", ex);
		} finally {
			freeConnection(c);
		}
		return ids.toArray(new String[0]);
	}

	/**
	 * Removes the user's own permission links, those of the given permission types only when
	 * types are given.
	 */
	public boolean removeMyPerms(String[] permTypes) {
		StringBuilder q = new StringBuilder("DELETE FROM SEC_USER_X_PERM WHERE USER_KEY = ?");
		if (permTypes != null) {
			if (permTypes.length == 0)
				return true;
			q.append(" AND PERMISSION_KEY IN (SELECT PERMISSION_KEY FROM SEC_PERMISSION WHERE PERMISSION_TYPE IN (");
			for (int i = 0; i < permTypes.length; i++)
				q.append(i == 0 ? "?" : ", ?");
			q.append("))");
		}
		return update(q.toString(), permTypes);
	}

	/**
	 * Takes the user out of all its groups.
	 */
	public boolean removeMyGroups() {
		return update("DELETE FROM SEC_USER_X_GROUP WHERE USER_KEY = ?", null);
	}

	private boolean update(String sql, String[] more) {
		Connection c = null;
		try {
			c = getConnection();
			try (PreparedStatement st = c.prepareStatement(sql)) {
				st.setString(1, userKey);
				for (int i = 0; more != null && i < more.length; i++)
					st.setString(i + 2, more[i]);
				st.executeUpdate();
			}
		} catch (SQLException ex) {
			LogService.logException("[security.User] " + sql, ex);
			return false;
		} finally {
			freeConnection(c);
		}
		SecurityManager.getInstance().reloadUser(userName);
		return true;
	}

	/**
	 * Whether the password is the user's (as AuthenticationService checks it, without the password
	 * policy); a failed check is false.
	 */
	public boolean isAuthenticated(String challengePassword) {
		try {
			return AuthenticationService.isAuthenticated(this, challengePassword, false);
		} catch (Exception e) {
			LogService.logException("[security.User] isAuthenticated '" + userName + "'", e);
			return false;
		}
	}

	/**
	 * Marks the user as authenticated by an LDAP directory (EXTERNAL) with its security code.
	 */
	public void setLDAPAuthenticated(int securityCode) {
		this.authenticatedBy = EXTERNAL;
		this.securityCode = securityCode;
	}

	public boolean isLDAPAuthenticated() {
		return EXTERNAL.equals(authenticatedBy);
	}

	public String getAuthenticatedBy() {
		return authenticatedBy;
	}

	public int getSecurityCode() {
		return securityCode;
	}

	public String getUserKey() {
		return userKey;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public String getLang() {
		return lang;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return fname;
	}

	public String getLastName() {
		return lname;
	}

	/**
	 * First and last name, separated by a space where both are set.
	 */
	public String getFullName() {
		String f = fname == null ? "" : fname.trim();
		String l = lname == null ? "" : lname.trim();
		return (f + " " + l).trim();
	}

	public String getPager() {
		return pager;
	}

	public String getVersion() {
		return version;
	}

	public boolean getSuperUser() {
		return superuser;
	}

	public String getParentid() {
		return parentid;
	}

	public String getEntityid() {
		return entityid;
	}

	public int getStatus() {
		return status;
	}

	/** The session timeout in seconds (SESSION_TIMEOUT holds minutes). */
	public int getTimeout() {
		return timeout * 60;
	}

	public String getPolicyID() {
		return policyID;
	}

	public void setPolicyID(String policyID) {
		this.policyID = policyID;
	}

	public Date getPwdModDate() {
		return pwdModDate;
	}

	public void setPwdModDate(Date d) {
		this.pwdModDate = d;
	}

	public boolean getChangePassNext() {
		return changePassNext;
	}

	public void setChangePassNext(boolean b) {
		this.changePassNext = b;
	}

	public String getRemoteUserKey() {
		return remoteUserKey;
	}

	public void setRemoteUserKey(String key) {
		this.remoteUserKey = key;
	}

	public UserExt getUserExt() {
		return userExt;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	/**
	 * Whether save() inserts the user (true) or updates its row (false).
	 */
	public void setNewUser(boolean newUser) {
		this.newUser = newUser;
	}

	public boolean isNewUser() {
		return newUser;
	}
}
