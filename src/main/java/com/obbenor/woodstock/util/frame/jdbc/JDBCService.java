package com.obbenor.woodstock.util.frame.jdbc;

import com.obbenor.woodstock.util.BaseUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.pool.InvalidPoolException;
import com.obbenor.woodstock.util.frame.pool.PoolManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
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
	/**
	 * How full the database of the pool is: percent full, used MB and total MB. MySQL grows its
	 * files as needed, so the total is what the schema's tables hold plus the free space already
	 * allocated to them.
	 */
	public static int[] getDBUsage(String pool) throws SQLException {
		Connection conn = getConnection(pool);
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement("SELECT COALESCE(SUM(DATA_LENGTH + INDEX_LENGTH), 0), COALESCE(SUM(DATA_FREE), 0)"
					+ " FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE()");
			ResultSet rs = ps.executeQuery();
			rs.next();
			long used = rs.getLong(1);
			long total = used + rs.getLong(2);
			rs.close();
			int percent = total == 0 ? 0 : (int) (used * 100 / total);
			return new int[] { percent, (int) (used / (1024 * 1024)), (int) (total / (1024 * 1024)) };
		} finally {
			if (ps != null)
				ps.close();
			freeConnection(conn);
		}
	}

	private static final IJDBCVarData VAR_DATA = new JDBCVarData();

	/**
	 * The paged large data helper for the database of conn.
	 */
	public static IJDBCVarData getVarDataInstance(Connection conn) {
		return VAR_DATA;
	}

	public static ResultSet executeQuery(Connection conn, PreparedStatement ps) throws SQLException {
		return ps.executeQuery();
	}

	public static int executeUpdate(Connection conn, PreparedStatement ps) throws SQLException {
		return ps.executeUpdate();
	}

	public static void clearParameters(Connection conn, PreparedStatement ps) throws SQLException {
		ps.clearParameters();
	}

	/**
	 * True when the exception reports a duplicate key (MySQL error 1062).
	 */
	public static boolean isDuplicateKeyException(Connection conn, SQLException e) {
		return e.getErrorCode() == 1062;
	}

	/**
	 * Stores the bytes in the blob table under a new token on conn and binds the token to
	 * parameter idx (null bytes bind null).
	 */
	public static void setBlob(Connection conn, PreparedStatement ps, int idx, byte[] b, long wf_id,
			JDBCBlobTable target, String referenceTable) throws SQLException {
		if (b == null) {
			ps.setNull(idx, Types.VARCHAR);
			return;
		}
		String guid = BaseUtil.createGUID();
		try {
			IJDBCOutputStream out = VAR_DATA.getOutputStream(conn, guid, wf_id, false, false, target, referenceTable, true);
			out.write(b, 0, b.length);
			out.close();
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
		ps.setString(idx, guid);
	}

	/**
	 * As setBlob, for the serialized form of the object.
	 */
	public static void setBlobObject(Connection conn, PreparedStatement ps, int idx, Object o, long wf_id,
			JDBCBlobTable target, String referenceTable) throws SQLException {
		setBlob(conn, ps, idx, o == null ? null : serialize(o), wf_id, target, referenceTable);
	}

	/**
	 * As setBlobObject, in the configuration data table.
	 */
	public static void setBlobObject(Connection conn, PreparedStatement ps, int idx, Object o) throws SQLException {
		setBlobObject(conn, ps, idx, o, -1, JDBCBlobTable.CONFIGURATION_DATA, "");
	}

	/**
	 * The data of the token in column col of the row; null when the column is null.
	 */
	public static byte[] getBlob(Connection conn, ResultSet rs, String col, JDBCBlobTable target) throws SQLException {
		return readToken(conn, rs.getString(col), target);
	}

	public static byte[] getBlob(Connection conn, ResultSet rs, int col, JDBCBlobTable target) throws SQLException {
		return readToken(conn, rs.getString(col), target);
	}

	public static Object getBlobObject(Connection conn, ResultSet rs, String col, JDBCBlobTable target) throws SQLException {
		return deserialize(getBlob(conn, rs, col, target));
	}

	public static Object getBlobObject(Connection conn, ResultSet rs, int col, JDBCBlobTable target) throws SQLException {
		return deserialize(getBlob(conn, rs, col, target));
	}

	/**
	 * Deletes the data of the token in column col of the row.
	 */
	public static void deleteBlob(Connection conn, ResultSet rs, int col, JDBCBlobTable target) throws SQLException {
		String guid = rs.getString(col);
		if (guid != null) {
			VAR_DATA.delete(conn, guid, target);
		}
	}

	/**
	 * A stream that writes a new token into the target table on connections of its own.
	 */
	public static JDBCOutputStreamWrapper getOutputStream(JDBCBlobTable target, String referenceTable) throws SQLException {
		return new JDBCOutputStreamWrapper(target, referenceTable);
	}

	/**
	 * The data of the token; null when it has none.
	 */
	public static InputStream getInputStream(Connection conn, String token, JDBCBlobTable target) throws SQLException {
		return VAR_DATA.getInputStream(conn, token, target);
	}

	/**
	 * Binds the token of a written stream to parameter idx.
	 */
	public static void bindStream(Connection conn, PreparedStatement ps, int idx, String token) throws SQLException {
		ps.setString(idx, token);
	}

	/**
	 * Binds the token of a written stream to parameter idx.
	 */
	public static void bindStream(Connection conn, PreparedStatement ps, int idx, JDBCOutputStreamWrapper out) throws SQLException {
		bindStream(conn, ps, idx, out.getToken());
	}

	/**
	 * Gives the pages of a process's data stream the workflow id.
	 */
	public static void updateStreamWithWFID(Connection conn, String token, long wf_id) throws SQLException {
		VAR_DATA.updateWorkFlowId(conn, token, wf_id, JDBCBlobTable.TRANSACTIONAL_DATA);
	}

	public static void updateStreamWithWFID(Connection conn, JDBCOutputStreamWrapper out, long wf_id) throws SQLException {
		updateStreamWithWFID(conn, out.getToken(), wf_id);
	}

	private static byte[] readToken(Connection conn, String guid, JDBCBlobTable target) throws SQLException {
		if (guid == null) {
			return null;
		}
		InputStream in = VAR_DATA.getInputStream(conn, guid, target);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				LogService.logException("[JDBCService] readToken", e);
			}
		}
	}

	private static byte[] serialize(Object o) throws SQLException {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream oout = new ObjectOutputStream(bout);
			oout.writeObject(o);
			oout.close();
			return bout.toByteArray();
		} catch (IOException e) {
			throw new SQLException("Serializing " + o.getClass().getName() + ": " + e.getMessage(), e);
		}
	}

	private static Object deserialize(byte[] b) throws SQLException {
		if (b == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b)) {
				protected Class resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
				}
			};
			return in.readObject();
		} catch (Exception e) {
			throw new SQLException("Reading a stored object: " + e.getMessage(), e);
		}
	}
}
