package com.obbenor.woodstock.util.frame.lock;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * The locks of the UI's editors, whoever holds them: kept by LockManager in table LOCKS.
 */
public class AFCLockManager {

	/** Locks the resource for the user for timeout ms; false when anyone holds it already. */
	public static boolean lock(String resource, String user, long timeout) {
		return LockManager.lock(resource, user, timeout);
	}

	/** Releases the lock on the resource, whoever holds it. */
	public static boolean unlock(String resource) {
		return LockManager.unlock(resource);
	}

	/** Whether anyone holds a lock on the resource that has not run out. */
	public static boolean isLocked(String resource) {
		Vector v = listDetail(resource, null, true);
		return v != null && v.size() > 0;
	}

	/**
	 * The live locks whose resource matches the pattern (SQL LIKE: '%' matches any text), held
	 * by the user or, when user is null, by anyone. Null when the database cannot be read.
	 */
	public static Vector listDetail(String pattern, String user) {
		return listDetail(pattern, user, false);
	}

	/** As listDetail(pattern, user); with exact, only the lock whose resource is pattern itself. */
	public static Vector listDetail(String pattern, String user, boolean exact) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = JDBCService.getConnection();
			ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "lock_select_like"));
			ps.setString(1, pattern);
			ps.setLong(2, System.currentTimeMillis());
			rs = ps.executeQuery();
			Vector v = new Vector();
			while (rs.next()) {
				if ((user == null || user.equals(rs.getString(2))) && (!exact || pattern.equals(rs.getString(1)))) {
					v.addElement(new LockEntry(rs.getString(1), rs.getString(2), rs.getLong(3)));
				}
			}
			rs.close();
			ps.close();
			return v;
		} catch (Exception e) {
			LogService.logException("[AFCLockManager] listDetail " + pattern, e);
			return null;
		} finally {
			if (rs != null) try { rs.close(); } catch (Exception e) { }
			if (ps != null) try { ps.close(); } catch (Exception e) { }
			JDBCService.freeConnection(conn);
		}
	}
}
