package com.obbenor.woodstock.util.frame.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Reads the data stored under a token in a blob table, on the caller's connection.
 */
public class JDBCInputStreamWrapper extends InputStream {
	private InputStream in;

	/**
	 * @throws SQLException when nothing is stored under the token
	 */
	public JDBCInputStreamWrapper(Connection conn, String guid, JDBCBlobTable target) throws SQLException {
		in = JDBCService.getVarDataInstance(conn).getInputStream(conn, guid, target);
		if (in == null) {
			throw new SQLException("No data stored under " + guid + " in " + target.getTableName());
		}
	}

	public int read() throws IOException {
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	public void close() throws IOException {
		in.close();
	}
}
