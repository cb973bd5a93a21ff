package com.obbenor.woodstock.util.frame.jdbc;

import java.io.IOException;

/**
 * A stream that writes data into the pages of one token in a blob table.
 */
public interface IJDBCOutputStream {

	void write(byte[] b, int off, int len) throws IOException;

	void close() throws IOException;

	/** True once a page has been written. */
	boolean isDataWritten();
}
