/*
 * Opens the body of a BaseDocument once, at construction, and forwards every read call to that
 * chosen source. Bodies held in TRANS_DATA are copied fully into memory first, so the database
 * connection is returned before any byte is read.
 */
package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Reads the body of a document as stored: from its file (storage types 1 and 2), from memory, or
 * from TRANS_DATA.
 */
public class DocumentInputStream extends InputStream {

	private InputStream in;

	public DocumentInputStream(BaseDocument doc) throws SQLException {
		// The precedence is a file named in storageInfo (types 1 and 2 only), then body, then
		// transientBody, then a TRANS_DATA token with dataToken preferred over outputStreamToken,
		// and otherwise an empty stream. A type-1 document without a "filename" entry falls
		// through to the later sources.
		String file = (doc.storageType == 1 || doc.storageType == 2) && doc.storageInfo != null
				? (String) doc.storageInfo.get("filename") : null;
		try {
			if (file != null) {
				in = new FileInputStream(file);
			} else if (doc.body != null) {
				in = new ByteArrayInputStream(doc.body);
			} else if (doc.transientBody != null) {
				in = new ByteArrayInputStream(doc.transientBody);
			} else if (doc.dataToken != null || doc.outputStreamToken != null) {
				in = new ByteArrayInputStream(read(doc.dataToken != null ? doc.dataToken : doc.outputStreamToken));
			} else {
				in = new ByteArrayInputStream(new byte[0]);
			}
		} catch (IOException e) {
			// A missing or unreadable file, or a failed blob read, reaches callers as an
			// SQLException that carries the IOException as its cause.
			throw new SQLException("Reading the body of document " + doc.getDocumentId() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * A stream over in (for streams that transform the bytes).
	 */
	protected DocumentInputStream(InputStream in) {
		this.in = in;
	}

	/**
	 * Borrows a connection from "local_dbPool" and returns it in finally, even when reading fails.
	 * A token with no stored stream yields an empty array. The blob is copied in 8192-byte chunks.
	 */
	private static byte[] read(String token) throws SQLException, IOException {
		Connection conn = Conn.getConnection("local_dbPool");
		try {
			InputStream s = JDBCService.getInputStream(conn, token, JDBCBlobTable.TRANSACTIONAL_DATA);
			if (s == null) {
				return new byte[0];
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n = s.read(buf); n >= 0; n = s.read(buf)) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				s.close();
			}
		} finally {
			Conn.freeConnection(conn, "local_dbPool");
		}
	}

	/**
	 * mark and reset are not forwarded, so markSupported stays false whatever the inner stream
	 * supports.
	 */
	public int read() throws IOException {
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	public long skip(long n) throws IOException {
		return in.skip(n);
	}

	public int available() throws IOException {
		return in.available();
	}

	public void close() throws IOException {
		in.close();
	}
}
