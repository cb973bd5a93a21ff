package com.obbenor.woodstock.util.frame.jdbc;

/**
 * The tables that hold large data in pages under a token: configuration data (DATA_TABLE) and
 * the data of running processes (TRANS_DATA).
 */
public enum JDBCBlobTable {
	CONFIGURATION_DATA("DATA_TABLE"),
	TRANSACTIONAL_DATA("TRANS_DATA");

	private final String tableName;

	JDBCBlobTable(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}
}
