package com.obbenor.woodstock.util.frame.jdbc;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.pool.InvalidPoolException;
import com.obbenor.woodstock.util.frame.pool.PoolManager;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Pooled connections and named SQL. The pools are those of the jdbcService property set (see
 * PoolManager); the named SQL is the properties file that the set names under named_sql_file,
 * one statement for each name.
 */
public class JDBCService {

	private static final String SET = "jdbcService";
	private static final String NAMED_SQL_FILE = "named_sql_file";
	private static final String DEFAULT_POOL = "dbPool";

	private static Properties namedSQL = null;

	/**
	 * A connection of the default pool.
	 */
	public static Connection getConnection() throws JDBCConnectionException {
		return getConnection(null);
	}

	/**
	 * A connection of the pool, in auto-commit mode; give it back with freeConnection.
	 *
	 * @param pool a pool name, the vendor set's key that names one, or null for the default pool
	 */
	public static Connection getConnection(String pool) throws JDBCConnectionException {
		String name = poolName(pool);
		try {
			return PoolManager.getPool(name).getConnection();
		} catch (InvalidPoolException e) {
			throw new JDBCConnectionException(e.getMessage(), e);
		} catch (SQLException e) {
			throw new JDBCConnectionException("Database pool " + name + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Gives a pooled connection back to the pool it came from; any other connection is closed.
	 */
	public static void freeConnection(Connection conn) {
		if (conn == null)
			return;
		try {
			conn.close();
		} catch (SQLException e) {
			LogService.logException("[JDBCService] freeConnection", e);
		}
	}

	/**
	 * As freeConnection(conn): a pooled connection knows its pool, so the name is not needed.
	 */
	public static void freeConnection(String pool, Connection conn) {
		freeConnection(conn);
	}

	/**
	 * The statement of that name in the named SQL file. One database vendor is supported, so
	 * the connection does not choose among statements.
	 *
	 * @throws JDBCConnectionException when the file or the name is not there
	 */
	public static String getNamedSQL(Connection conn, String name) throws JDBCConnectionException {
		return namedSQL(name);
	}

	/**
	 * As getNamedSQL(conn, name), for a caller that holds no connection yet.
	 */
	public static String getNamedSQL(String pool, String name) throws JDBCConnectionException {
		return namedSQL(name);
	}

	private static String namedSQL(String name) throws JDBCConnectionException {
		String sql = loadNamedSQL().getProperty(name);
		if (sql == null)
			throw new JDBCConnectionException("No named SQL statement " + name);
		return sql.trim();
	}

	private static synchronized Properties loadNamedSQL() throws JDBCConnectionException {
		if (namedSQL == null) {
			String file = Manager.getProperty(SET, NAMED_SQL_FILE, true);
			if (file == null)
				throw new JDBCConnectionException("The " + SET + " property set names no " + NAMED_SQL_FILE);
			if (!new File(file).isFile())
				throw new JDBCConnectionException("Named SQL file " + file + " not found");
			namedSQL = Manager.loadProperties(file);
		}
		return namedSQL;
	}

	/**
	 * The settings of the pool, named as for getConnection.
	 */
	public static JDBCProps getProps(String pool) {
		return new JDBCProps(poolName(pool));
	}

	public static PreparedStatement prepareStatement(Connection conn, String sql) throws SQLException {
		return conn.prepareStatement(sql);
	}

	/**
	 * The pool that a name stands for: the pool of that name when the jdbcService set has it,
	 * else the pool that the vendor set names under that key (dbPool, dbNoTransPool,
	 * local_dbPool). No name stands for the vendor set's dbPool, or DB_POOL of si_config when
	 * that is not set.
	 */
	private static String poolName(String name) {
		if (name == null) {
			String pool = Manager.getProperty(DEFAULT_POOL);
			return pool != null ? pool.trim() : Manager.getProperty("si_config", "DB_POOL", true);
		}
		name = name.trim();
		if (Manager.getProperty(SET, name + ".url") != null)
			return name;
		String pool = Manager.getProperty(name);
		return pool != null ? pool.trim() : name;
	}
}
