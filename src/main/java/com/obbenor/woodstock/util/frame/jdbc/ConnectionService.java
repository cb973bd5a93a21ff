package com.obbenor.woodstock.util.frame.jdbc;

import java.sql.Connection;

/**
 * Connections of the default pool, for callers that hold a service object.
 */
public class ConnectionService {

	private static final ConnectionService instance = new ConnectionService();

	public static ConnectionService getInstance() {
		return instance;
	}

	public Connection getConnection() throws JDBCConnectionException {
		return JDBCService.getConnection();
	}

	public void freeConnection(Connection conn) {
		JDBCService.freeConnection(conn);
	}
}
