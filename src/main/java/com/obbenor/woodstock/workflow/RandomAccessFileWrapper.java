package com.obbenor.woodstock.workflow;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * The file of a file-stored document opened for random access; closing a writable one records
 * the new size of the document.
 */
public class RandomAccessFileWrapper extends RandomAccessFile {

	private Document doc;
	private boolean writable;

	public RandomAccessFileWrapper(Document doc, String filename, String mode) throws IOException {
		super(filename, mode);
		this.doc = doc;
		this.writable = mode.indexOf('w') >= 0;
	}

	public void close() throws IOException {
		long size = writable ? length() : -1L;
		super.close();
		if (writable) {
			try {
				doc.updateRAFInfo(size);
			} catch (SQLException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
	}
}
