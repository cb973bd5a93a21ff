/*
 * Stores a token's data as numbered rows of a blob table and streams it back. getOutputStream
 * works out the first page index and returns a PageOutputStream that inserts one row per non-empty
 * write. getInputStream counts the rows and returns a PageInputStream that fetches them one SELECT
 * at a time, by index from 0 to count minus 1. Every statement runs on the caller's connection, so
 * the rows join whatever transaction that connection has open.
 */
package com.obbenor.woodstock.util.frame.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The paged large data of MySQL/MariaDB: each write of a stream is one row (DATA_ID,
 * PAGE_INDEX, DATA_OBJECT, WF_ID, REFERENCE_TABLE, CREATION_DATE) of the target table.
 */
public class JDBCVarData implements IJDBCVarData {

	public IJDBCOutputStream getOutputStream(Connection conn, String guid, long wf_id, boolean append,
			boolean checkGUIDExists, JDBCBlobTable target, String referenceTable, boolean forceSameConnection)
			throws IOException {
		int next = 0;
		// Counting only when appending or checking saves a query for a new token. Example: a token
		// with pages 0 to 2 stored gives next = 3, so the following writes become pages 3, 4 and
		// so on.
		if (append || checkGUIDExists) {
			try {
				next = pageCount(conn, guid, target);
			} catch (SQLException e) {
				throw new IOException(e.getMessage(), e);
			}
			// With checkGUIDExists set and append not set, the count is still used as the start,
			// so the new pages also follow the existing ones.
			if (checkGUIDExists && next == 0) {
				throw new IOException("No data stored under " + guid + " in " + target.getTableName());
			}
		}
		return new PageOutputStream(conn, guid, wf_id, target, referenceTable, next);
	}

	public InputStream getInputStream(Connection conn, String guid, JDBCBlobTable target) throws SQLException {
		// The count fixes how many pages the stream reads; rows added after this call are not seen
		// by it.
		int pages = pageCount(conn, guid, target);
		if (pages == 0) {
			return null;
		}
		return new PageInputStream(conn, guid, target, pages);
	}

	public int delete(Connection conn, String guid, JDBCBlobTable target) throws SQLException {
		// The table name comes from the enum, so only the token is bound; the result is the number
		// of pages removed, 0 for an unknown token.
		PreparedStatement ps = conn.prepareStatement("DELETE FROM " + target.getTableName() + " WHERE DATA_ID = ?");
		try {
			ps.setString(1, guid);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	public int updateWorkFlowId(Connection conn, String guid, long wf_id, JDBCBlobTable target) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("UPDATE " + target.getTableName() + " SET WF_ID = ? WHERE DATA_ID = ?");
		try {
			ps.setLong(1, wf_id);
			ps.setString(2, guid);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/** The server variables shown by getDBConfig. */
	private static final String[] CONFIG_VARIABLES = { "version", "version_comment", "character_set_server",
			"collation_server", "lower_case_table_names", "max_connections", "max_allowed_packet",
			"innodb_buffer_pool_size", "tx_isolation", "transaction_isolation" };

	public String getDBConfig(Connection conn, JDBCProps props) throws SQLException {
		StringBuffer buf = new StringBuffer("<DatabaseConfiguration>\n");
		PreparedStatement ps = conn.prepareStatement("SHOW VARIABLES LIKE ?");
		try {
			for (int i = 0; i < CONFIG_VARIABLES.length; i++) {
				ps.setString(1, CONFIG_VARIABLES[i]);
				ResultSet rs = ps.executeQuery();
				// LIKE treats an underscore as any character and may match several variables or
				// none. Every matching row is written, and a variable the server does not have,
				// such as one of the two isolation names, adds no line.
				while (rs.next()) {
					buf.append(rs.getString(1)).append(" = ").append(rs.getString(2)).append('\n');
				}
				rs.close();
			}
		} finally {
			ps.close();
		}
		buf.append("</DatabaseConfiguration>");
		return buf.toString();
	}

	private static int pageCount(Connection conn, String guid, JDBCBlobTable target) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM " + target.getTableName() + " WHERE DATA_ID = ?");
		try {
			ps.setString(1, guid);
			ResultSet rs = ps.executeQuery();
			// COUNT(*) returns exactly one row, so next() needs no check.
			rs.next();
			int n = rs.getInt(1);
			rs.close();
			return n;
		} finally {
			ps.close();
		}
	}

	/**
	 * Writes each chunk as the next page.
	 */
	static class PageOutputStream implements IJDBCOutputStream {
		private Connection conn;
		private String guid;
		private long wf_id;
		private JDBCBlobTable target;
		private String referenceTable;
		private int page;
		private boolean written = false;

		PageOutputStream(Connection conn, String guid, long wf_id, JDBCBlobTable target, String referenceTable, int page) {
			this.conn = conn;
			this.guid = guid;
			this.wf_id = wf_id;
			this.target = target;
			this.referenceTable = referenceTable;
			this.page = page;
		}

		public void write(byte[] b, int off, int len) throws IOException {
			if (len <= 0) {
				return;
			}
			try {
				PreparedStatement ps = conn.prepareStatement("INSERT INTO " + target.getTableName()
						+ " (DATA_ID, PAGE_INDEX, DATA_OBJECT, WF_ID, REFERENCE_TABLE, CREATION_DATE) VALUES (?, ?, ?, ?, ?, ?)");
				try {
					// The slice is copied because setBytes takes a whole array.
					byte[] chunk = new byte[len];
					System.arraycopy(b, off, chunk, 0, len);
					ps.setString(1, guid);
					ps.setInt(2, page);
					ps.setBytes(3, chunk);
					ps.setLong(4, wf_id);
					ps.setString(5, referenceTable);
					ps.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
					ps.executeUpdate();
				} finally {
					ps.close();
				}
				// The index advances only after a successful insert, so a retried write after a
				// failure reuses the same page index.
				page++;
				written = true;
			} catch (SQLException e) {
				throw new IOException("Writing " + guid + " to " + target.getTableName() + ": " + e.getMessage(), e);
			}
		}

		/**
		 * Each write has already inserted its row, so there is nothing to flush, and the
		 * connection belongs to the caller and stays open.
		 */
		public void close() throws IOException {
		}

		public boolean isDataWritten() {
			return written;
		}
	}

	/**
	 * Reads the pages in order, one page in memory at a time.
	 */
	static class PageInputStream extends InputStream {
		private Connection conn;
		private String guid;
		private JDBCBlobTable target;
		private int pages;
		private int nextPage = 0;
		private byte[] buf = new byte[0];
		private int pos = 0;

		PageInputStream(Connection conn, String guid, JDBCBlobTable target, int pages) {
			this.conn = conn;
			this.guid = guid;
			this.target = target;
			this.pages = pages;
		}

		private boolean fill() throws IOException {
			// Loops instead of fetching once so that empty pages are passed over. A page whose row
			// is gone, or whose column is null, becomes an empty buffer, and the next page is
			// fetched; false comes only after the counted pages run out.
			while (pos >= buf.length) {
				if (nextPage >= pages) {
					return false;
				}
				try {
					PreparedStatement ps = conn.prepareStatement("SELECT DATA_OBJECT FROM " + target.getTableName()
							+ " WHERE DATA_ID = ? AND PAGE_INDEX = ?");
					try {
						ps.setString(1, guid);
						ps.setInt(2, nextPage);
						ResultSet rs = ps.executeQuery();
						buf = rs.next() ? rs.getBytes(1) : null;
						rs.close();
					} finally {
						ps.close();
					}
				} catch (SQLException e) {
					throw new IOException("Reading " + guid + " from " + target.getTableName() + ": " + e.getMessage(), e);
				}
				if (buf == null) {
					buf = new byte[0];
				}
				pos = 0;
				nextPage++;
			}
			return true;
		}

		public int read() throws IOException {
			if (!fill()) {
				return -1;
			}
			// Masking turns the signed byte into 0 to 255, so that -1 keeps meaning end of stream.
			return buf[pos++] & 0xff;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) {
				return 0;
			}
			if (!fill()) {
				return -1;
			}
			// Returns at most the rest of the current page, even when more pages follow. Example:
			// a 100-byte page with pos 90 and len 50 returns 10.
			int n = Math.min(len, buf.length - pos);
			System.arraycopy(buf, pos, b, off, n);
			pos += n;
			return n;
		}
	}
}
