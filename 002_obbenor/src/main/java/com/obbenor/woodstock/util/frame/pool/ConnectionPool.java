package com.obbenor.woodstock.util.frame.pool;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.ConnectionWrapper;
import com.obbenor.woodstock.util.frame.jdbc.JDBCProps;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.sql.SQLException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Set;

/**
 * One pool of database connections, set up by the keys &lt;pool&gt;.* of the jdbcService property
 * set: maxsize (most connections open at once, 20 when not set) and maxwait (milliseconds a
 * request waits for a connection to come free, 30000 when not set). Connections are opened as
 * they are asked for and kept open when given back.
 */
public class ConnectionPool {

	private static final String SET = "jdbcService";
	private static final int VALID_TIMEOUT = 5;

	private final String name;
	private final JDBCProps props;
	private final int maxSize;
	private final long maxWait;
	private final LinkedList<ConnectionWrapper> idle = new LinkedList<ConnectionWrapper>();
	private final Set<ConnectionWrapper> out = Collections.newSetFromMap(new IdentityHashMap<ConnectionWrapper, Boolean>());
	private int open = 0;
	private long requests = 0;
	private long waitRequests = 0;
	private long bufferRequests = 0;
	private long deleteRequests = 0;
	private long badItems = 0;

	ConnectionPool(String name) {
		this.name = name;
		props = new JDBCProps(name);
		maxSize = Math.max(1, Manager.getIntProperty(SET, name + ".maxsize", 20));
		maxWait = Manager.getLongProperty(SET, name + ".maxwait", 30000L);
	}

	public String getName() {
		return name;
	}

	/**
	 * A connection for the caller alone, in auto-commit mode: an idle one that still works, else
	 * a new one while fewer than maxsize are open, else the first to come free within maxwait.
	 *
	 * @throws SQLException when none comes free in time or the database refuses a new one
	 */
	public ConnectionWrapper getConnection() throws SQLException {
		long deadline = System.currentTimeMillis() + maxWait;
		boolean waited = false;
		synchronized (this) {
			requests++;
		}
		while (true) {
			ConnectionWrapper conn = null;
			synchronized (this) {
				while (idle.isEmpty() && open >= maxSize) {
					long left = deadline - System.currentTimeMillis();
					if (left <= 0)
						throw new SQLException("no connection came free within " + maxWait + " ms");
					if (!waited) {
						waited = true;
						waitRequests++;
					}
					try {
						wait(left);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new SQLException("interrupted while waiting for a connection");
					}
				}
				if (!idle.isEmpty()) {
					conn = idle.removeFirst();
				} else {
					open++;
					bufferRequests++;
				}
			}
			if (conn == null) {
				try {
					conn = new ConnectionWrapper(props.connect(), this);
				} catch (SQLException | RuntimeException e) {
					synchronized (this) {
						open--;
						notifyAll();
					}
					throw e;
				}
			} else if (!works(conn)) {
				drop(conn);
				continue;
			}
			synchronized (this) {
				out.add(conn);
			}
			return conn;
		}
	}

	/**
	 * Takes a connection back: work not committed is rolled back and auto-commit set again; a
	 * connection that fails that is closed and dropped. One that this pool has not handed out, or
	 * that was given back already, is left alone.
	 */
	public void freeConnection(ConnectionWrapper conn) {
		synchronized (this) {
			if (!out.remove(conn))
				return;
		}
		boolean ok;
		try {
			if (!conn.getAutoCommit()) {
				conn.rollback();
				conn.setAutoCommit(true);
			}
			conn.clearWarnings();
			ok = !conn.isClosed();
		} catch (SQLException e) {
			ok = false;
		}
		if (!ok) {
			drop(conn);
			return;
		}
		synchronized (this) {
			idle.addFirst(conn);
			notifyAll();
		}
	}

	private boolean works(ConnectionWrapper conn) {
		try {
			return !conn.isClosed() && conn.isValid(VALID_TIMEOUT);
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Closes a connection that no longer works and lets a waiting request open another.
	 */
	private void drop(ConnectionWrapper conn) {
		try {
			conn.getWrappedConnection().close();
		} catch (SQLException e) {
			// closing a broken connection may fail; it is dropped all the same
		}
		synchronized (this) {
			open--;
			deleteRequests++;
			badItems++;
			notifyAll();
		}
		LogService.logWarn("[ConnectionPool] " + name + ": dropped a connection that no longer works");
	}

	public synchronized int getSize() {
		return out.size();
	}

	public int getMaximumSize() {
		return maxSize;
	}

	public synchronized long getRequests() {
		return requests;
	}

	public synchronized long getWaitRequests() {
		return waitRequests;
	}

	public synchronized long getBufferRequests() {
		return bufferRequests;
	}

	public synchronized long getDeleteRequests() {
		return deleteRequests;
	}

	public synchronized long getBadItemCount() {
		return badItems;
	}
}
