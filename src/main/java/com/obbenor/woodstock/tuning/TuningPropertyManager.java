/*
 * Reads and writes each node's tuning properties as rows keyed by node name and property key,
 * using connections taken from and handed back to ConnectionService. Reads trim keys and values
 * and never throw, and SQL failures are logged. saveTuningProperties compares the given properties
 * with the stored ones inside one transaction. createBackup and restorePreviousVersionOfProperties
 * move a node's rows between the live and backup tables through copy, which replaces the target
 * rows and commits or rolls back as one unit.
 */
package com.obbenor.woodstock.tuning;

import com.obbenor.woodstock.util.frame.jdbc.ConnectionService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.props.TuningProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The tuning properties of each node, kept in table TUNING_PROPERTIES (one row per node and key,
 * FILE_NAME the file it belongs to: system_overrides for the jdbcService keys, else tuning), with
 * the previous version of a node's properties in TUNING_PROPERTIES_BACKUP.
 */
public class TuningPropertyManager {

	/**
	 * The class keeps no other fields, so every caller works through this one instance.
	 */
	private static final TuningPropertyManager instance = new TuningPropertyManager();

	public static TuningPropertyManager getInstance() {
		return instance;
	}

	/**
	 * The properties of the node; empty when it has none or the database fails.
	 */
	public Properties getTuningProperties(String nodeName) {
		return read("SELECT PROPERTY_KEY, PROPERTY_VALUE FROM TUNING_PROPERTIES WHERE NODE_NAME = ?", nodeName);
	}

	/**
	 * The properties of the node as they were at its last backup.
	 */
	public Properties getPreviousTuningProperties(String nodeName) {
		return read("SELECT PROPERTY_KEY, PROPERTY_VALUE FROM TUNING_PROPERTIES_BACKUP WHERE NODE_NAME = ?", nodeName);
	}

	private Properties read(String sql, String nodeName) {
		Properties props = new Properties();
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = ConnectionService.getInstance().getConnection();
			ps = conn.prepareStatement(sql);
			// A null node name binds SQL NULL, which equals no row, so the result is empty.
			ps.setString(1, trim(nodeName));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String key = rs.getString(1);
				String value = rs.getString(2);
				if (key != null) {
					// Keys and values come back trimmed, and a null value becomes the empty
					// string, which the comparison in saveTuningProperties relies on.
					props.setProperty(key.trim(), value == null ? "" : value.trim());
				}
			}
			rs.close();
		} catch (SQLException e) {
			// Rows read before the failure stay in the returned properties.
			LogService.logException(e);
		} finally {
			close(ps, conn);
		}
		return props;
	}

	/**
	 * Makes the node's rows what props holds: changed values updated, new keys added, keys no
	 * longer there deleted; all or nothing.
	 */
	public void saveTuningProperties(Properties props, String nodeName) {
		// Null props leave the stored rows untouched; an empty Properties instead deletes every
		// row of the node.
		if (props == null) {
			return;
		}
		nodeName = trim(nodeName);
		Connection conn = null;
		PreparedStatement update = null;
		PreparedStatement insert = null;
		try {
			conn = ConnectionService.getInstance().getConnection();
			// With auto-commit off, the updates, inserts and deletes below form one unit,
			// committed at the end or rolled back on any SQLException.
			conn.setAutoCommit(false);
			Properties stored = getTuningProperties(nodeName);
			update = conn.prepareStatement("UPDATE TUNING_PROPERTIES SET PROPERTY_VALUE = ? WHERE NODE_NAME = ? AND PROPERTY_KEY = ?");
			insert = conn.prepareStatement("INSERT INTO TUNING_PROPERTIES (PROPERTY_ID, PROPERTY_KEY, PROPERTY_VALUE, NODE_NAME, FILE_NAME) VALUES (?,?,?,?,?)");
			for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				String value = props.getProperty(key);
				if (stored.containsKey(key)) {
					// Stored values are trimmed, so the new value is trimmed only for the
					// comparison. Stored "10" and new " 10 " count as equal and nothing is
					// written, while a real change writes the value untrimmed.
					if (!stored.getProperty(key).equals(value == null ? "" : value.trim())) {
						update.setString(1, value);
						update.setString(2, nodeName);
						update.setString(3, key);
						update.executeUpdate();
					}
				} else {
					// Each new key takes a fresh id from TuningProperty on the same connection;
					// with no id, the whole save is rolled back below.
					Integer id = TuningProperty.getPropertyId(conn);
					if (id == null) {
						throw new SQLException("No new tuning property id for " + key);
					}
					insert.setInt(1, id.intValue());
					insert.setString(2, key);
					insert.setString(3, value);
					insert.setString(4, nodeName);
					insert.setString(5, fileOf(key));
					insert.executeUpdate();
				}
			}
			// Keys that are stored but absent from props are the ones removed.
			for (Enumeration e = stored.propertyNames(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				if (!props.containsKey(key)) {
					delete(conn, "DELETE FROM TUNING_PROPERTIES WHERE NODE_NAME = ? AND PROPERTY_KEY = ?", nodeName, key);
				}
			}
			conn.commit();
		} catch (SQLException e) {
			rollback(conn);
			LogService.logException(e);
		} finally {
			// The first statement is closed without the connection, so the connection is reset and
			// freed only once, by the second call.
			close(update, null);
			close(insert, conn);
		}
	}

	/**
	 * Keeps the node's current properties as its previous version.
	 */
	public void createBackup(String nodeName) {
		// With newIds false, the backup rows are inserted without a PROPERTY_ID. A node with no
		// current rows ends with an empty backup, because the old backup rows are still deleted.
		copy(nodeName, "TUNING_PROPERTIES", "TUNING_PROPERTIES_BACKUP", false);
	}

	/**
	 * Puts the node's previous version back; a node with no backup keeps its properties.
	 */
	public void restorePreviousVersionOfProperties(String nodeName) {
		copy(nodeName, "TUNING_PROPERTIES_BACKUP", "TUNING_PROPERTIES", true);
	}

	/**
	 * Replaces the node's rows of table to with its rows of table from, in one transaction.
	 */
	private void copy(String nodeName, String from, String to, boolean newIds) {
		nodeName = trim(nodeName);
		Connection conn = null;
		PreparedStatement select = null;
		PreparedStatement insert = null;
		try {
			conn = ConnectionService.getInstance().getConnection();
			conn.setAutoCommit(false);
			select = conn.prepareStatement("SELECT PROPERTY_KEY, PROPERTY_VALUE, FILE_NAME FROM " + from + " WHERE NODE_NAME = ?");
			select.setString(1, nodeName);
			ResultSet rs = select.executeQuery();
			java.util.List<String[]> rows = new java.util.ArrayList<String[]>();
			while (rs.next()) {
				rows.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
			}
			rs.close();
			// Only a restore stops on an empty source, so a missing backup never wipes the live
			// rows; the transaction, which has only read, is rolled back.
			if (newIds && rows.isEmpty()) {
				conn.rollback();
				return;
			}
			// The target rows are deleted in the same transaction as the inserts, so a failure
			// midway leaves the old target rows in place.
			delete(conn, "DELETE FROM " + to + " WHERE NODE_NAME = ?", nodeName, null);
			insert = conn.prepareStatement(newIds
					? "INSERT INTO " + to + " (PROPERTY_KEY, PROPERTY_VALUE, FILE_NAME, NODE_NAME, PROPERTY_ID) VALUES (?,?,?,?,?)"
					: "INSERT INTO " + to + " (PROPERTY_KEY, PROPERTY_VALUE, FILE_NAME, NODE_NAME) VALUES (?,?,?,?)");
			for (String[] row : rows) {
				insert.setString(1, row[0]);
				insert.setString(2, row[1]);
				insert.setString(3, row[2]);
				insert.setString(4, nodeName);
				if (newIds) {
					Integer id = TuningProperty.getPropertyId(conn);
					if (id == null) {
						throw new SQLException("No new tuning property id for " + row[0]);
					}
					insert.setInt(5, id.intValue());
				}
				insert.executeUpdate();
			}
			conn.commit();
		} catch (SQLException e) {
			rollback(conn);
			LogService.logException(e);
		} finally {
			close(select, null);
			close(insert, conn);
		}
	}

	/**
	 * A key such as "jdbcService.maxConn" goes to system_overrides and any other key to tuning;
	 * the prefix check is case-sensitive.
	 */
	private static String fileOf(String key) {
		return key.startsWith("jdbcService") ? "system_overrides" : "tuning";
	}

	/**
	 * A null key binds only the node name, for statements with one parameter.
	 */
	private static void delete(Connection conn, String sql, String nodeName, String key) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setString(1, nodeName);
			if (key != null) {
				ps.setString(2, key);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private static String trim(String s) {
		return s == null ? null : s.trim();
	}

	private static void rollback(Connection conn) {
		try {
			if (conn != null) {
				conn.rollback();
			}
		} catch (SQLException e) {
			LogService.logException(e);
		}
	}

	private static void close(PreparedStatement ps, Connection conn) {
		try {
			if (ps != null) {
				ps.close();
			}
		} catch (SQLException e) {
			LogService.logException(e);
		}
		// Auto-commit, which the saving and copying methods turn off, is restored before the
		// connection goes back to ConnectionService.
		if (conn != null) {
			try {
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				LogService.logException(e);
			}
			ConnectionService.getInstance().freeConnection(conn);
		}
	}
}
