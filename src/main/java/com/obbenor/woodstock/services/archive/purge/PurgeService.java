package com.obbenor.woodstock.services.archive.purge;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The purge of archived processes, as far as the dashboards ask about it.
 */
public class PurgeService {

	private PurgeService() {
	}

	/** The processes archived and due to be purged. (named SQL dashboard_count_to_purge) */
	public static int getNumToPurge() throws SQLException {
		return countDue("dashboard_count_to_purge");
	}

	/** The count that the named SQL gives for the current time (its one parameter). */
	public static int countDue(String namedSql) throws SQLException {
		Connection c = JDBCService.getConnection();
		try {
			PreparedStatement ps = c.prepareStatement(JDBCService.getNamedSQL(c, namedSql));
			try {
				ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
				ResultSet rs = ps.executeQuery();
				int n = rs.next() ? rs.getInt(1) : 0;
				rs.close();
				return n;
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(c);
		}
	}
}
