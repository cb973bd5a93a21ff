package com.obbenor.woodstock.util.frame.jdbc;

import java.sql.SQLException;

/**
 * A pooled connection or a named statement that JDBCService cannot give.
 */
public class JDBCConnectionException extends SQLException {

	public JDBCConnectionException(String message) {
		super(message);
	}

	public JDBCConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
