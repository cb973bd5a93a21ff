package com.obbenor.woodstock.util.frame.colony;

import com.obbenor.woodstock.util.frame.jdbc.Conn;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Which database holds a table. This instance keeps every table in the one database of its
 * pools, so the table's connection is one of the pool asked for.
 */
public class ColonyUtil {

	public static Connection getConnectionForTable(String tableName, String pool) throws SQLException {
		return Conn.getConnection(pool);
	}
}
