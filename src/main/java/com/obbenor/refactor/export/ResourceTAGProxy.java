package com.obbenor.refactor.export;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Look-ups of the resource tags (EXPORT_TAGS) and their resources (TAG_RESOURCE_ASSOC). A
 * resource type number n stands for the type named by resource.type.n of the property set
 * tp_import_export.
 */
public class ResourceTAGProxy {

	/** The pool of the tag tables: the vendor set's dbPool. */
	public static String getDBPool() {
		return "dbPool";
	}

	/** The name of the resource type number, or null when there is none. */
	public static String getStringType(int type) {
		return Manager.getProperty("tp_import_export", "resource.type." + type, true);
	}

	/** Whether the tag is in EXPORT_TAGS. */
	public static boolean exists(String tagName) throws SQLException {
		return count("SELECT COUNT(*) FROM EXPORT_TAGS WHERE TAG_NAME = ?", new Object[] { tagName }) > 0;
	}

	/** Whether the resource of that name and type carries the tag. */
	public static boolean isResourceTagged(String resName, int type, String tagName) throws SQLException {
		return count("SELECT COUNT(*) FROM TAG_RESOURCE_ASSOC WHERE RES_NAME = ? AND TYPE = ? AND TAG_NAME = ?",
				new Object[] { resName, Integer.valueOf(type), tagName }) > 0;
	}

	private static int count(String sql, Object[] args) throws SQLException {
		Connection conn = JDBCService.getConnection(getDBPool());
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) {
				stmt.setObject(i + 1, args[i]);
			}
			ResultSet rs = stmt.executeQuery();
			int n = rs.next() ? rs.getInt(1) : 0;
			rs.close();
			return n;
		} finally {
			cleanupJDBCResources(stmt, conn);
		}
	}

	/** Closes the statement and gives the connection back; either may be null. */
	public static void cleanupJDBCResources(PreparedStatement stmt, Connection conn) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			LogService.out.logException("[ResourceTAGProxy] cannot close a statement", e);
		}
		JDBCService.freeConnection(conn);
	}
}
