package com.obbenor.woodstock.services.bpmovingservice;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The archiving of ended processes, as far as the dashboards ask about it.
 */
public class BPMovingService {

	private BPMovingService() {
	}

	/** The processes indexed for archiving and due to be archived. (named SQL dashboard_count_to_archive) */
	public static int getNumToArchive() throws SQLException {
		Connection c = JDBCService.getConnection();
		try {
			PreparedStatement ps = c.prepareStatement(JDBCService.getNamedSQL(c, "dashboard_count_to_archive"));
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
