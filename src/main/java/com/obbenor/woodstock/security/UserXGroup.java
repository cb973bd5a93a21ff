/*
 * Adds, removes and tests users' memberships of groups in SEC_USER_X_GROUP through the
 * package-private LinkTable helper. LinkTable runs one parameterized statement on a connection
 * borrowed and returned through User's pool helpers, so it shares that pool. After an insert or
 * delete, SecurityManager is asked to reload the user.
 */
package com.obbenor.woodstock.security;

import com.obbenor.woodstock.util.frame.log.LogService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A user's membership of a group, a row of SEC_USER_X_GROUP.
 */
public class UserXGroup {

	private String groupKey;
	private String userKey;
	private String principal;

	public UserXGroup(String groupKey, String userKey, String principal, boolean enabled) {
		this.groupKey = groupKey;
		this.userKey = userKey;
		this.principal = principal;
	}

	/**
	 * Whether the user is a member of the group.
	 */
	public static boolean _checkExistence(String groupKey, String userKey) {
		return LinkTable.exists("SELECT 1 FROM SEC_USER_X_GROUP WHERE GROUP_KEY = ? AND USER_KEY = ?", groupKey, userKey);
	}

	/**
	 * Takes the user out of the group.
	 */
	public static boolean remove(String groupKey, String userKey) {
		boolean b = LinkTable.update("DELETE FROM SEC_USER_X_GROUP WHERE GROUP_KEY = ? AND USER_KEY = ?", new Object[] { groupKey, userKey });
		// The reload is requested whether or not the delete succeeded.
		SecurityManager.getInstance().reloadUser(userKey);
		return b;
	}

	public boolean save() {
		boolean b = LinkTable.update("INSERT INTO SEC_USER_X_GROUP (GROUP_KEY, USER_KEY, PRINCIPAL) VALUES (?,?,?)", new Object[] { groupKey, userKey, principal });
		SecurityManager.getInstance().reloadUser(userKey);
		return b;
	}
}

/**
 * Statements on the link tables of users, groups and permissions.
 */
class LinkTable {

	static boolean exists(String sql, String a, String b) {
		Connection c = null;
		try {
			c = User.getConnection();
			try (PreparedStatement st = c.prepareStatement(sql)) {
				st.setString(1, a);
				st.setString(2, b);
				ResultSet rs = st.executeQuery();
				// A found row gives true. A failed query is logged and also gives false, so it
				// reads the same as no membership.
				boolean found = rs.next();
				rs.close();
				return found;
			}
		} catch (Exception ex) {
			LogService.logException("[security] " + sql, ex);
			return false;
		} finally {
			User.freeConnection(c);
		}
	}

	/**
	 * Runs the statement with the values (String or Integer).
	 */
	static boolean update(String sql, Object[] values) {
		Connection c = null;
		PreparedStatement st = null;
		try {
			c = User.getConnection();
			st = c.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				// Values other than Integer or String fail the cast; that exception is caught
				// below and the method returns false.
				if (values[i] instanceof Integer)
					st.setInt(i + 1, ((Integer) values[i]).intValue());
				else
					st.setString(i + 1, (String) values[i]);
			}
			st.executeUpdate();
			st.close();
			return true;
		} catch (Exception ex) {
			LogService.logException("[security] " + sql, ex);
			return false;
		} finally {
			// Closing again here covers a failure before the close in the try block; closing an
			// already closed JDBC statement has no effect.
			if (st != null) {
				try {
					st.close();
				} catch (Exception ex) {
					LogService.logException("[security] " + sql, ex);
				}
			}
			User.freeConnection(c);
		}
	}
}
