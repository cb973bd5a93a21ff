/*
 * Stores an input stream as a BLOB through JDBCService and returns the token that the output
 * wrapper assigned, so the data can be found again later. Only the OTHER type is accepted.
 */
package com.obbenor.woodstock.util.frame;

import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.obbenor.woodstock.util.frame.jdbc.JDBCOutputStreamWrapper;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.IOException;
import java.io.InputStream;

public class DataSetter {

	public static final int OTHER = -1;
	private int type = 0;
	private JDBCBlobTable target = null;
	private String referenceTable = "";

	public DataSetter(int type, JDBCBlobTable target, String referenceTable) throws DataSetterException {
		this.type = type;
		this.target = target;
		this.referenceTable = referenceTable;

		// The fields are assigned before this check, but a rejected type never produces a usable
		// object, because the constructor throws.
		if (type != OTHER) {
			throw new DataSetterException("The OTHER type is the only supported type at this time.");
		}
	}

	/**
	 * The token is taken before any bytes are written. The input is then copied in 1024-byte
	 * chunks until read returns -1. A read returning 0 writes nothing and loops again.
	 */
	public String setData(InputStream is) throws DataSetterException {
		JDBCOutputStreamWrapper os = null;
		boolean failed = false;
		try {
			os = JDBCService.getOutputStream(target, referenceTable);
			String token = os.getToken();
			byte[] b = new byte[1024];
			boolean more = true;
			int bytesRead = -1;
			while (more) {
				bytesRead = is.read(b);

				if (bytesRead > -1) {
					os.write(b, 0, bytesRead);
				} else {
					more = false;
				}
			}

			return token;

		} catch (Exception e) {
			// The flag stops an IOException from flush or close from replacing the exception
			// already being thrown here.
			failed = true;
			throw new DataSetterException(e);
		} finally {
			// Flush and close run even after a failure; an IOException from them is thrown as
			// DataSetterException unless an earlier failure is already being thrown.
			if (os != null) {
				try {
					try {
						os.flush();
					} finally {
						os.close();
					}
				} catch (IOException ioe) {
					if (!failed) {
						throw new DataSetterException(ioe);
					}
				}
			}
		}
	}

}
