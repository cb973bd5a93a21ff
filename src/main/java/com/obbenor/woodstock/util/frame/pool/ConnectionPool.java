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
	private JDBCProps props;
	private int maxSize;
	private long maxWait;
	private final LinkedList<ConnectionWrapper> idle = new LinkedList<ConnectionWrapper>();
	private final Set<ConnectionWrapper> out = Collections.newSetFromMap(new IdentityHashMap<ConnectionWrapper, Boolean>());
	/** While tracking is on: the thread that took each connection handed out, and when. */
	private final java.util.Map<ConnectionWrapper, String> holders = new IdentityHashMap<ConnectionWrapper, String>();
	/** Whether the pools of this JVM note which thread holds each connection handed out. */
	private static volatile boolean tracking = false;
	/** Connections handed out before the last refresh: closed when given back. */
	private final Set<ConnectionWrapper> stale = Collections.newSetFromMap(new IdentityHashMap<ConnectionWrapper, Boolean>());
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
				if (tracking)
					holders.put(conn, Thread.currentThread().getName() + " since " + new java.sql.Timestamp(System.currentTimeMillis()));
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
		boolean wasStale;
		synchronized (this) {
			if (!out.remove(conn))
				return;
			holders.remove(conn);
			wasStale = stale.remove(conn);
			if (wasStale) {
				open--;
				deleteRequests++;
				notifyAll();
			}
		}
		if (wasStale) {
			close(conn);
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

	private static void close(ConnectionWrapper conn) {
		try {
			conn.getWrappedConnection().close();
		} catch (SQLException e) {
			// a connection that fails to close is given up all the same
		}
	}

	/**
	 * Reads the pool's settings anew from the jdbcService set: maxsize and maxwait, and with all
	 * also the database settings; then its idle connections are closed, and each one handed out now
	 * is closed when it is given back, so every connection from here on opens under the new settings.
	 */
	public void refresh(boolean all) {
		LinkedList<ConnectionWrapper> closing = new LinkedList<ConnectionWrapper>();
		synchronized (this) {
			maxSize = Math.max(1, Manager.getIntProperty(SET, name + ".maxsize", 20));
			maxWait = Manager.getLongProperty(SET, name + ".maxwait", 30000L);
			if (all) {
				props = new JDBCProps(name);
				stale.addAll(out);
				closing.addAll(idle);
				idle.clear();
				open -= closing.size();
				deleteRequests += closing.size();
			}
			notifyAll();
		}
		for (ConnectionWrapper conn : closing)
			close(conn);
		LogService.log("[ConnectionPool] " + name + ": refreshed" + (all ? "" : " maxsize " + maxSize));
	}

	/**
	 * Whether the database takes a connection under the pool's settings as the jdbcService set
	 * holds them now (read anew, so before a refresh it tests the settings the refresh will take).
	 */
	public boolean testSettings() {
		try {
			new JDBCProps(name).connect().close();
			return true;
		} catch (SQLException | RuntimeException e) {
			LogService.logWarn("[ConnectionPool] " + name + ": test connection failed: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Whether the pool hands out a working connection now.
	 */
	public boolean testPool() {
		try {
			ConnectionWrapper conn = getConnection();
			try {
				return works(conn);
			} finally {
				freeConnection(conn);
			}
		} catch (SQLException e) {
			LogService.logWarn("[ConnectionPool] " + name + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Turns on or off, for the pools of this JVM, noting the thread that takes each connection.
	 */
	public static void setTracking(boolean on) {
		tracking = on;
	}

	public static boolean isTracking() {
		return tracking;
	}

	/**
	 * One line for each connection handed out while tracking was on and not yet given back: the
	 * pool, the thread that took it and since when.
	 */
	public synchronized String getTrackingInfo() {
		StringBuffer sb = new StringBuffer();
		for (String h : holders.values())
			sb.append(name).append(": held by ").append(h).append('\n');
		return sb.toString();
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
