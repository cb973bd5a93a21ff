package com.obbenor.woodstock.util.frame.jdbc;

import com.obbenor.security.opsutilities.EncryptionHandler;
import com.obbenor.woodstock.translator.externalinterfaces.IJDBCProps;
import com.obbenor.woodstock.util.frame.Manager;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The settings of one database pool, read from the jdbcService property set: &lt;pool&gt;.driver,
 * .url, .user and .password (a password written "encrypted:...", "OBSCURED:..." or "ENCRYPTED:..." is decrypted as
 * EncryptionHandler does).
 * A setting that is not there is null.
 */
public class JDBCProps {

	public String driver;
	public String url;
	public String userid;
	private String password;

	public JDBCProps(String pool) {
		Properties props = Manager.getDBProperties();
		if (props == null || pool == null)
			return;
		driver = value(props, pool + ".driver");
		url = value(props, pool + ".url");
		userid = value(props, pool + ".user");
		password = value(props, pool + ".password");
	}

	private static String value(Properties props, String key) {
		String value = props.getProperty(key);
		return value == null ? null : value.trim();
	}

	/**
	 * The vendor code (the constants of IJDBCProps) of the pool's database, told by the
	 * sub-protocol of its url; 0 when the url is missing or names no known vendor.
	 */
	public int getDbVendor() {
		if (url == null || !url.startsWith("jdbc:"))
			return 0;
		String sub = url.substring(5).toLowerCase();
		if (sub.startsWith("mysql:") || sub.startsWith("mariadb:"))
			return IJDBCProps.MYSQL;
		if (sub.startsWith("oracle:"))
			return IJDBCProps.ORACLE11;
		if (sub.startsWith("sqlserver:") || sub.startsWith("jtds:sqlserver:"))
			return IJDBCProps.MSSQL;
		if (sub.startsWith("db2:"))
			return IJDBCProps.DB2;
		if (sub.startsWith("as400:"))
			return IJDBCProps.DB2ISERIES;
		if (sub.startsWith("informix-sqli:"))
			return IJDBCProps.INFORMIX;
		if (sub.startsWith("sybase:"))
			return IJDBCProps.SYBASE12;
		if (sub.startsWith("solid:"))
			return IJDBCProps.SOLIDDB;
		if (sub.startsWith("derby:"))
			return IJDBCProps.DERBY;
		return 0;
	}

	/**
	 * Opens a new connection to the pool's database through its driver class.
	 */
	public Connection connect() throws SQLException {
		if (driver == null || url == null)
			throw new SQLException("The database pool has no driver or no url in the jdbcService property set");
		Driver impl;
		try {
			Class<?> cls;
			try {
				cls = Class.forName(driver, true, Thread.currentThread().getContextClassLoader());
			} catch (ClassNotFoundException | RuntimeException e) {
				cls = Class.forName(driver);
			}
			impl = (Driver) cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new SQLException("Cannot load the JDBC driver " + driver + ": " + e, e);
		}
		Properties info = new Properties();
		if (userid != null)
			info.setProperty("user", userid);
		if (password != null) {
			try {
				EncryptionHandler handler = new EncryptionHandler();
				info.setProperty("password", handler.shouldDecrypt(password) ? handler.decrypt(password) : password);
			} catch (IllegalStateException e) {
				throw new SQLException(e.getMessage(), e);
			}
		}
		Connection conn = impl.connect(url, info);
		if (conn == null)
			throw new SQLException("The JDBC driver " + driver + " does not take the url " + url);
		return conn;
	}
}
