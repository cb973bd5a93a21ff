/*
 * Produces an input stream and file name for a token. The stream is read either from a document or
 * from a BLOB table row. The factory getDataRetriever picks the object: for DOCUMENT it first
 * tries to build the class com.obbenor.woodstock.util.frame.DataRetriever through reflection. If
 * that class cannot be found, it falls back to this class's own private constructor. The
 * constructor fills is and fileName, and callers read them back through getData and getFileName.
 */
package com.obbenor.woodstock.util.frame;

import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.BaseDocument;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;

public class BaseDataRetriever {
	public static final int DOCUMENT = 0;
	public static final int OTHER = -1;

	protected InputStream is = null;
	protected String fileName = null;

	protected BaseDataRetriever() {
		// for extensions/subclasses
	}

	/**
	 * Every type other than DOCUMENT, not only OTHER, takes the BLOB branch. The pooled connection
	 * is released in finally whether or not retrieval succeeded.
	 */
	private BaseDataRetriever(String token, int type, JDBCBlobTable target) throws DataRetrievalException {
		Connection conn = null;
		String exceptionMessage = "Error occured retrieving data for token = " + token
				+ ", and type = Other.  This could be because the token is not valid or some other reason.  Please check the logs to confirm.";
		try {
            if (type == DOCUMENT) {
				BaseDocument doc = new BaseDocument(token);
				is = doc.getInputStream();
				fileName = doc.getDocumentName();
			} else {
				fileName = "BLOBData.dat";
				conn = ColonyUtil.getConnectionForTable(target.getTableName(), "local_dbPool");
				is = JDBCService.getInputStream(conn, token, target);
				// The stream is wrapped so that one byte can be read to detect an empty result,
				// and then rewound with reset so that callers still get the first byte.
				BufferedInputStream bis = new BufferedInputStream(is);
				bis.mark(1024);
				int i = bis.read();
				// An empty BLOB stream, where the first read returns -1, is reported as a
				// DataRetrievalException rather than handed back as an empty stream.
				if (i == -1) {
					throw new DataRetrievalException(exceptionMessage);
				}

				bis.reset();
				is = bis;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DataRetrievalException(exceptionMessage, e);
		} finally {
			if (conn != null) {
				Conn.freeConnection(conn, "local_dbPool");
			}
		}
	}

	/**
	 * This flag is static and shared by all callers. After the first ClassNotFoundException, every
	 * later DOCUMENT request skips the reflection attempt.
	 */
	private static boolean checkFullDataRetriever = true;

	public static BaseDataRetriever getDataRetriever(String token, int type, JDBCBlobTable target)
			throws DataRetrievalException
	{
		BaseDataRetriever dr = null;
		if (type == DOCUMENT && checkFullDataRetriever) {
			try {
				// The constructor is looked up by its exact parameter list (String, int,
				// JDBCBlobTable) and called with the same three arguments. A
				// DataRetrievalException thrown inside it arrives as InvocationTargetException and
				// is rethrown unchecked.
				Class clazz = Class.forName("com.obbenor.woodstock.util.frame.DataRetriever");
				Class[] ctorArgTypes = new Class[3];
				ctorArgTypes[0] = String.class;
				ctorArgTypes[1] = int.class;
				ctorArgTypes[2] = com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable.class;
				Constructor ctor = clazz.getDeclaredConstructor(ctorArgTypes);
				Object[] ctorArgs = { token, type, target };
				dr = (BaseDataRetriever) ctor.newInstance(ctorArgs);
			} catch (ClassNotFoundException e) {
				checkFullDataRetriever = false;
				dr = new BaseDataRetriever(token, type, target);
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		} else {
			dr = new BaseDataRetriever(token, type, target);
		}

		return dr;
	}

	public InputStream getData() {
		return is;
	}

	public String getFileName() {
		return fileName;
	}

}
