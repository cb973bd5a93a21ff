/*
 * Declares what a caller can ask of database connection settings: a vendor code, whether to use a
 * local pool, and a catalog name.
 */
package com.obbenor.woodstock.translator.externalinterfaces;

public interface IJDBCProps {
	/**
	 * The vendor codes run from 1 to 16 and each is distinct, so zero matches no vendor.
	 */
	public static final int SYBASE12 = 1;
	public static final int SYBASE11 = 2;
	public static final int ORACLE8 = 3;
	public static final int MYSQL = 4;
	public static final int MSSQL = 5;
	public static final int DB2 = 6;
	public static final int ORACLE9 = 7;
	public static final int DB2ZOS = 8;
	public static final int DB2ISERIES = 9;
	public static final int ORACLE10 = 10;
	public static final int INFORMIX = 11;
	public static final int ORACLE11 = 12;
	public static final int SOLIDDB = 13;
	public static final int DERBY = 14;
	public static final int CASSANDRA = 15;
	public static final int MONGODB = 16;

	public int getDbVendor();

	public boolean useLocalPool();

	public String getCatalog();
}
