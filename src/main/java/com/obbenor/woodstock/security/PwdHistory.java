/*
 * Keeps a user's previous password hashes and salts in PWD_HISTORY, one row per old password with
 * a SEQ position. Reads return the rows in SEQ order as a Vector of entries. The update rewrites
 * every listed user's rows from the list, numbering SEQ by list position so the next read gives
 * the same order. Each static method borrows a connection from the pool named by the dbPool
 * property and gives it back, with its statements, in a finally block. SQL failures are logged and
 * reported as null or false rather than thrown.
 */
package com.obbenor.woodstock.security;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * One old password of a user (hash, salt and the date it was replaced), stored in PWD_HISTORY.
 * A user's history is kept newest first.
 */
public class PwdHistory {

	private String userid;
	private String oldpass;
	private String oldSalt;
	private Date changed;

	public PwdHistory(String userid, String oldpass, String oldSalt, Date changed) {
		this.userid = userid;
		this.oldpass = oldpass;
		this.oldSalt = oldSalt;
		this.changed = changed;
	}

	public String getOldpass() {
		return oldpass;
	}

	public String getOldSalt() {
		return oldSalt;
	}

	/**
	 * The old passwords of a user, newest first; null when the lookup failed.
	 */
	public static Vector loadAllOldPasswords(String uid) {
		Connection c = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			c = getConnection();
			// Ordering by SEQ gives back the list in the order updatePwdHistory was given it,
			// since that method writes each entry's list index as SEQ.
			st = c.prepareStatement("SELECT USERID, OLD_PASSWORD, OLD_SALT, CHANGED FROM PWD_HISTORY WHERE USERID = ? ORDER BY SEQ ASC");
			st.setString(1, uid);
			rs = st.executeQuery();
			// An empty Vector means the user has no history; the null returned on failure lets
			// callers tell the two apart.
			Vector v = new Vector();
			while (rs.next()) {
				v.addElement(new PwdHistory(rs.getString(1), rs.getString(2), rs.getString(3), rs.getDate(4)));
			}
			return v;
		} catch (SQLException ex) {
			LogService.logException("[security.PwdHistory] loadAllOldPasswords '" + uid + "'", ex);
			return null;
		} finally {
			close(rs, st);
			freeConnection(c);
		}
	}

	/**
	 * Replaces the stored history of the users in the list with the list, in its order.
	 */
	public static boolean updatePwdHistory(Vector v) {
		// Nothing to write, so no connection is taken and the call counts as success.
		if (v == null || v.isEmpty()) {
			return true;
		}
		Connection c = null;
		PreparedStatement del = null;
		PreparedStatement ins = null;
		try {
			c = getConnection();
			del = c.prepareStatement("DELETE FROM PWD_HISTORY WHERE USERID = ?");
			ins = c.prepareStatement("INSERT INTO PWD_HISTORY (USERID, SEQ, OLD_PASSWORD, OLD_SALT, CHANGED) VALUES (?, ?, ?, ?, ?)");
			String lastUser = null;
			for (int i = 0; i < v.size(); i++) {
				PwdHistory h = (PwdHistory) v.elementAt(i);
				// A user's old rows are deleted at the first entry of each run of that user, so
				// one user's entries must be adjacent: a user who appears again after another user
				// has the rows written so far deleted once more.
				if (!h.userid.equals(lastUser)) {
					del.setString(1, h.userid);
					del.executeUpdate();
					lastUser = h.userid;
				}
				ins.setString(1, h.userid);
				// SEQ is the index in the whole list, not per user; for entries [a, a, b] user a
				// gets 0 and 1 and user b gets 2, which still sorts each user's rows in list
				// order.
				ins.setInt(2, i);
				ins.setString(3, h.oldpass);
				ins.setString(4, h.oldSalt);
				ins.setDate(5, h.changed);
				ins.executeUpdate();
			}
			return true;
		} catch (SQLException ex) {
			LogService.logException("[security.PwdHistory] updatePwdHistory", ex);
			return false;
		} finally {
			close(null, del);
			close(null, ins);
			freeConnection(c);
		}
	}

	/**
	 * Removes the whole history of a user.
	 */
	public static boolean removeByUser(String uid) {
		Connection c = null;
		PreparedStatement st = null;
		try {
			c = getConnection();
			st = c.prepareStatement("DELETE FROM PWD_HISTORY WHERE USERID = ?");
			st.setString(1, uid);
			st.executeUpdate();
			return true;
		} catch (SQLException ex) {
			LogService.logException("[security.PwdHistory] removeByUser '" + uid + "'", ex);
			return false;
		} finally {
			close(null, st);
			freeConnection(c);
		}
	}

	private static String getDBPool() {
		return Manager.getProperties().getProperty("dbPool");
	}

	private static Connection getConnection() throws SQLException {
		return JDBCService.getConnection(getDBPool());
	}

	private static void freeConnection(Connection conn) {
		// getConnection may have thrown before c was set, leaving it null.
		if (conn == null) {
			return;
		}
		try {
			JDBCService.freeConnection(getDBPool(), conn);
		} catch (Exception ex) {
			LogService.logException("[security.PwdHistory] freeConnection", ex);
		}
	}

	private static void close(ResultSet rs, PreparedStatement st) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (st != null) {
				st.close();
			}
		} catch (SQLException e) {
			LogService.logException("[security.PwdHistory] close", e);
		}
	}
}
