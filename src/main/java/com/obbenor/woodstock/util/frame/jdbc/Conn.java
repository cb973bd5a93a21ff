package com.obbenor.woodstock.util.frame.jdbc;

import java.sql.Connection;

/**
 * Short static forms of JDBCService for taking and giving back pooled connections. A pool may
 * be named by itself or by the key of the vendor property set that names it (dbPool,
 * dbNoTransPool, local_dbPool).
 */
public class Conn {

	/**
	 * A connection of the default pool.
	 */
	public static Connection getConnection() throws JDBCConnectionException {
		return JDBCService.getConnection();
	}

	public static Connection getConnection(String pool) throws JDBCConnectionException {
		return JDBCService.getConnection(pool);
	}

	public static void freeConnection(Connection conn) {
		JDBCService.freeConnection(conn);
	}

	public static void freeConnection(Connection conn, String pool) {
		JDBCService.freeConnection(pool, conn);
	}
}
