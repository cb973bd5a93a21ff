/*
 * Borrows a pooled connection, expects DiscoverSchema to report woodstock for it as a MYSQL
 * connection, compared in lower case, and hands the connection back in finally even when the
 * assertion fails.
 */
package com.obbenor.db;

import static org.junit.Assert.assertEquals;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;

import org.junit.Test;

/**
 * DiscoverSchema finds the schema a connection works in.
 */
public class DiscoverSchemaTest {

	@Test
	public void findsTheConnectionsSchema() throws Exception {
		Connection conn = JDBCService.getConnection();
		try {
			assertEquals("woodstock", DiscoverSchema.discoverSchema(conn, "MYSQL", false).toLowerCase());
		} finally {
			JDBCService.freeConnection(conn);
		}
	}
}
