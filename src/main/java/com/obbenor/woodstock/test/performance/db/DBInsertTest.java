package com.obbenor.woodstock.test.performance.db;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Times inserts into the database: rows of DB_INSERT_TEST (runtime/sql/28_db_insert_test.sql), which the
 * test removes again.
 */
public class DBInsertTest {

	private long count = 0;
	private long totalNanos = 0;

	/**
	 * Inserts loopCnt rows of dataSize random bytes, one at a time, timing each insert; then
	 * deletes them. A database error ends the run (logged); the figures hold what was done.
	 */
	public void runTest(int dataSize, int loopCnt) {
		try {
			insert(dataSize, loopCnt);
		} catch (SQLException e) {
			LogService.out.logException("[DBInsertTest] insert test", e);
		}
	}

	private void insert(int dataSize, int loopCnt) throws SQLException {
		byte[] data = new byte[dataSize];
		new SecureRandom().nextBytes(data);
		String tag = Long.toString(System.nanoTime());
		Connection c = JDBCService.getConnection();
		try {
			PreparedStatement ps = c.prepareStatement("INSERT INTO DB_INSERT_TEST (RUN_TAG, DATA) VALUES (?, ?)");
			try {
				for (int i = 0; i < loopCnt; i++) {
					ps.setString(1, tag);
					ps.setBytes(2, data);
					long start = System.nanoTime();
					ps.executeUpdate();
					totalNanos += System.nanoTime() - start;
					count++;
				}
			} finally {
				ps.close();
			}
			PreparedStatement del = c.prepareStatement("DELETE FROM DB_INSERT_TEST WHERE RUN_TAG = ?");
			try {
				del.setString(1, tag);
				del.executeUpdate();
			} finally {
				del.close();
			}
		} finally {
			JDBCService.freeConnection(c);
		}
	}

	/** The mean time of one insert, in milliseconds (0 before any insert). */
	public float getAverageTimeInMs() {
		return count == 0 ? 0f : (float) (totalNanos / 1e6 / count);
	}

	/** The inserts done. */
	public long getCount() {
		return count;
	}
}
