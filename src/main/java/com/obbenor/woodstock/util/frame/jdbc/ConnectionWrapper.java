/*
 * Wraps one JDBC connection so that a pool can hand it out and take it back, and so that code
 * taking part in a transaction can learn how the transaction ended. Nearly every Connection method
 * passes straight to the wrapped connection. commit, rollback and setAutoCommit first do the real
 * work on it and then call transactionEnded, which empties the callback list under this object's
 * lock and then calls each callback outside it. The callback list is the only state shared between
 * threads, and it is guarded by the wrapper's own monitor. A callback must be added before the
 * commit or rollback it should hear of; one added afterwards waits for the next transaction end.
 */
package com.obbenor.woodstock.util.frame.jdbc;

import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.pool.ConnectionPool;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A pooled connection. close() gives it back to its pool; callbacks added to it are told when
 * its transaction ends (commit, rollback, or auto-commit switched back on), then forgotten.
 */
public class ConnectionWrapper implements Connection {

	/**
	 * Told once when the transaction of a connection ends.
	 */
	public interface Callback {
		/**
		 * @param committed false when the transaction was rolled back
		 */
		void transactionEnded(ConnectionWrapper conn, boolean committed);
	}

	/**
	 * The connection every call goes to; it is final, so the wrapper stays bound to one physical
	 * connection for its whole life.
	 */
	private final Connection conn;
	/**
	 * When null, close() shuts the wrapped connection instead of handing the wrapper back.
	 */
	private final ConnectionPool pool;
	/**
	 * Callbacks waiting for the end of the current transaction, guarded by this object's lock; the
	 * list is emptied at each end, so a callback added once is told at most once.
	 */
	private final List<Callback> callbacks = new ArrayList<Callback>();

	/**
	 * @param pool the pool that takes the connection back on close, or null to close it
	 */
	public ConnectionWrapper(Connection conn, ConnectionPool pool) {
		this.conn = conn;
		this.pool = pool;
	}

	/**
	 * The database connection itself.
	 */
	public Connection getWrappedConnection() {
		// Calls made directly on the returned connection bypass the wrapper, so a commit or
		// rollback there tells no callback.
		return conn;
	}

	/**
	 * Adds a callback for the end of the current transaction.
	 */
	public synchronized void addCallback(Callback callback) {
		// Duplicates are kept: a callback added twice is told twice.
		callbacks.add(callback);
	}

	private void transactionEnded(boolean committed) {
		Callback[] told;
		synchronized (this) {
			// Copying and clearing under the lock, then calling outside it, means a callback can
			// add a new callback for the next transaction without disturbing this loop. A callback
			// added while the loop runs waits for the next end rather than hearing of this one.
			told = callbacks.toArray(new Callback[callbacks.size()]);
			callbacks.clear();
		}
		for (int i = 0; i < told.length; i++) {
			// A failing callback is logged and skipped, so the rest are still told and the commit
			// or rollback that already happened is not reported as failed; an Error is not caught
			// and ends the loop.
			try {
				told[i].transactionEnded(this, committed);
			} catch (RuntimeException e) {
				LogService.logException("[ConnectionWrapper] a transaction callback failed", e);
			}
		}
	}

	public void commit() throws SQLException {
		// The commit runs first: if it throws, transactionEnded is skipped and the callbacks stay
		// registered for a later commit or rollback.
		conn.commit();
		transactionEnded(true);
	}

	/**
	 * The callbacks are told of a rollback even when it fails, as the pool then drops the
	 * connection and its work with it.
	 */
	public void rollback() throws SQLException {
		try {
			conn.rollback();
		} finally {
			transactionEnded(false);
		}
	}

	/**
	 * Switching auto-commit back on commits the open transaction.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// The mode is read before the change so that only a switch from off to on counts. For
		// example, was false with autoCommit true tells the callbacks of a commit; was true with
		// autoCommit true, or any switch to false, tells none. If either call throws, no callback
		// is told.
		boolean was = conn.getAutoCommit();
		conn.setAutoCommit(autoCommit);
		if (autoCommit && !was)
			transactionEnded(true);
	}

	/**
	 * Gives the connection back to its pool.
	 */
	public void close() throws SQLException {
		// Callbacks still in the list are not told here; they remain until a later commit,
		// rollback or auto-commit switch on this wrapper.
		if (pool != null)
			pool.freeConnection(this);
		else
			conn.close();
	}

	public boolean getAutoCommit() throws SQLException {
		return conn.getAutoCommit();
	}

	public Statement createStatement() throws SQLException {
		return conn.createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return conn.prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return conn.prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException {
		return conn.nativeSQL(sql);
	}

	public boolean isClosed() throws SQLException {
		return conn.isClosed();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return conn.getMetaData();
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		conn.setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		return conn.isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		conn.setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		return conn.getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		conn.setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		return conn.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return conn.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		conn.clearWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return conn.createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return conn.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return conn.getTypeMap();
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		conn.setTypeMap(map);
	}

	public void setHoldability(int holdability) throws SQLException {
		conn.setHoldability(holdability);
	}

	public int getHoldability() throws SQLException {
		return conn.getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException {
		return conn.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return conn.setSavepoint(name);
	}

	/**
	 * A rollback to a savepoint leaves the transaction open, so no callback is told and none is
	 * removed.
	 */
	public void rollback(Savepoint savepoint) throws SQLException {
		conn.rollback(savepoint);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		conn.releaseSavepoint(savepoint);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return conn.prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return conn.prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return conn.prepareStatement(sql, columnNames);
	}

	public Clob createClob() throws SQLException {
		return conn.createClob();
	}

	public Blob createBlob() throws SQLException {
		return conn.createBlob();
	}

	public NClob createNClob() throws SQLException {
		return conn.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return conn.createSQLXML();
	}

	public boolean isValid(int timeout) throws SQLException {
		return conn.isValid(timeout);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		conn.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		conn.setClientInfo(properties);
	}

	public String getClientInfo(String name) throws SQLException {
		return conn.getClientInfo(name);
	}

	public Properties getClientInfo() throws SQLException {
		return conn.getClientInfo();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return conn.createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return conn.createStruct(typeName, attributes);
	}

	public void setSchema(String schema) throws SQLException {
		conn.setSchema(schema);
	}

	public String getSchema() throws SQLException {
		return conn.getSchema();
	}

	public void abort(Executor executor) throws SQLException {
		conn.abort(executor);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		conn.setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		return conn.getNetworkTimeout();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// A request for a type this wrapper already is, such as ConnectionWrapper or Connection,
		// returns the wrapper itself, so the caller keeps the pool and callback handling; only
		// other types reach the wrapped connection.
		if (iface.isInstance(this))
			return iface.cast(this);
		return conn.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Answers as unwrap does: true for the wrapper's own types first, then whatever the
		// wrapped connection reports.
		return iface.isInstance(this) || conn.isWrapperFor(iface);
	}
}
