package com.obbenor.woodstock.test.performance;

import com.obbenor.woodstock.util.frame.jdbc.Conn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The statistics runs of table PERF_STAT_ID: each run has an id and a title, and the statistics
 * written go to the latest run.
 */
public class PerformanceStatId {

	private static final String POOL = "dbNoTransPool";

	/**
	 * The id of the latest run; the first run (id 1) is made when there is none.
	 */
	public static synchronized long getMaxStatId() throws SQLException {
		Connection conn = Conn.getConnection(POOL);
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT MAX(STAT_ID) FROM PERF_STAT_ID");
			try {
				ResultSet rs = ps.executeQuery();
				long id = rs.next() ? rs.getLong(1) : 0;
				if (id > 0) {
					return id;
				}
			} finally {
				ps.close();
			}
			ps = conn.prepareStatement("INSERT INTO PERF_STAT_ID (STAT_ID, TITLE, CREATE_TIME) VALUES (?, ?, ?)");
			try {
				ps.setLong(1, 1);
				ps.setString(2, null);
				ps.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
				ps.executeUpdate();
			} finally {
				ps.close();
			}
			return 1;
		} finally {
			Conn.freeConnection(conn, POOL);
		}
	}
}
