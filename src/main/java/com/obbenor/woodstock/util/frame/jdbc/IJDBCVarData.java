package com.obbenor.woodstock.util.frame.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Reads and writes the paged large data of the blob tables for one database vendor.
 */
public interface IJDBCVarData {

	/**
	 * A stream that writes the data of the token into the target table on conn. With append
	 * the pages follow those already stored; with checkGUIDExists the token must have data
	 * already.
	 */
	IJDBCOutputStream getOutputStream(Connection conn, String guid, long wf_id, boolean append,
			boolean checkGUIDExists, JDBCBlobTable target, String referenceTable, boolean forceSameConnection)
			throws IOException;

	/**
	 * The data of the token, page after page; null when the token has none.
	 */
	InputStream getInputStream(Connection conn, String guid, JDBCBlobTable target) throws SQLException;

	/** Deletes the pages of the token. */
	int delete(Connection conn, String guid, JDBCBlobTable target) throws SQLException;

	/** Sets the workflow id of the pages of the token. */
	int updateWorkFlowId(Connection conn, String guid, long wf_id, JDBCBlobTable target) throws SQLException;

	/**
	 * The database server's settings that matter to the product, as a tagged section of text
	 * for a diagnostic report; null when the database gives none.
	 */
	String getDBConfig(Connection conn, JDBCProps props) throws SQLException;
}
