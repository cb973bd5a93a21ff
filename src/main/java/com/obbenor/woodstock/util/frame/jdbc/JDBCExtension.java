package com.obbenor.woodstock.util.frame.jdbc;

import com.obbenor.woodstock.util.frame.Manager;

/**
 * Settings of the large-data streams.
 */
public class JDBCExtension {

	/**
	 * Whether data of the process (any process for -1) may outgrow one stream chunk: so unless
	 * the jdbcService property allow_large_documents is false.
	 */
	public static boolean allowLargeDocuments(long wf_id) {
		String v = Manager.getProperty("jdbcService", "allow_large_documents");
		return v == null || !"false".equalsIgnoreCase(v.trim());
	}
}
