package com.obbenor.woodstock.util;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import java.sql.Connection;
import java.sql.Statement;

/**
 * Checks that the database answers through the default pool (PassPhrase -dbtest).
 */
public class DbConnectionTest {

	/**
	 * Tries up to {@code tries} times, {@code waitSeconds} apart, to take a connection and run a
	 * statement on it.
	 *
	 * @return 0 when the database answered, 1 when it never did
	 */
	public int runTest(int tries, int waitSeconds) {
		for (int i = 0; i < tries; i++) {
			Connection conn = null;
			try {
				conn = JDBCService.getConnection();
				try (Statement st = conn.createStatement()) {
					st.execute("SELECT 1");
				}
				return 0;
			} catch (Exception e) {
				System.out.println("Database test " + (i + 1) + " of " + tries + " failed: " + e.getMessage());
			} finally {
				if (conn != null)
					JDBCService.freeConnection(conn);
			}
			try {
				Thread.sleep(waitSeconds * 1000L);
			} catch (InterruptedException ie) {
				break;
			}
		}
		return 1;
	}
}
