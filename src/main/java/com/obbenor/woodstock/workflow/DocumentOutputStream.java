package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.util.frame.jdbc.JDBCOutputStreamWrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Writes the body of a document: into its file (storage types 1 and 2) or into TRANS_DATA under
 * a new token. Closing it makes what was written the body of the document.
 */
public class DocumentOutputStream extends OutputStream {

	private BaseDocument doc;
	private OutputStream out;
	private JDBCOutputStreamWrapper jdbc;
	private long count;
	private boolean inPlace;
	private boolean closed = false;

	DocumentOutputStream(BaseDocument doc, OutputStream out, JDBCOutputStreamWrapper jdbc, long start, boolean inPlace) {
		this.doc = doc;
		this.out = out;
		this.jdbc = jdbc;
		this.count = start;
		this.inPlace = inPlace;
	}

	/**
	 * A stream that writes through inner (for streams that transform the bytes).
	 */
	protected DocumentOutputStream(DocumentOutputStream inner) {
		this.doc = inner.doc;
		this.out = inner;
		this.jdbc = inner.jdbc;
		this.count = inner.count;
		this.inPlace = inner.inPlace;
		// the inner stream reports to the document
		this.closed = false;
		this.delegate = inner;
	}

	private DocumentOutputStream delegate = null;

	public void write(int b) throws IOException {
		write(new byte[] {(byte) b}, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (closed) {
			throw new IOException("Document stream closed");
		}
		out.write(b, off, len);
		count += len;
	}

	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Closing a second time does nothing.
	 */
	public void close() throws IOException {
		if (closed) {
			return;
		}
		closed = true;
		out.close();
		if (delegate == null) {
			try {
				doc.streamClosed(this, count);
			} catch (SQLException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
	}

	/**
	 * The TRANS_DATA stream, or null for a file-stored document.
	 */
	public JDBCOutputStreamWrapper getJDBCOutputStreamWrapper() {
		return jdbc;
	}

	/**
	 * The workflow id the document had when the stream was opened.
	 */
	public long getWFID() {
		return doc.getWorkflowId();
	}

	/**
	 * Bytes of the body so far.
	 */
	public long getCount() {
		return count;
	}

	boolean isInPlace() {
		return inPlace;
	}
}
