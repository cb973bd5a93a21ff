package com.obbenor.woodstock.util.frame.lock;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Locks on named resources, held in table LOCKS so that every node sees them. A lock is held by
 * a locker until it is unlocked or its time runs out (a lock time of 0 or less never runs out);
 * a resource whose lock ran out can be locked again. Database failures are logged and count as
 * "not locked".
 */
public class LockManager {

	/** Pause between two tries while waiting for a lock, in milliseconds. */
	private static final long RETRY_PAUSE = 200;
	/** What the waiters for a lock wait on between two tries. */
	private static final Object WAITERS = new Object();

	/** Wakes every thread of this JVM waiting for a lock, so that it tries again at once. */
	public static void notifyWaiters() {
		synchronized (WAITERS) {
			WAITERS.notifyAll();
		}
	}

	/**
	 * Locks the resource for the locker for lockTime ms, waiting up to waitTimeout ms for it.
	 */
	public static boolean lock(String resource, String locker, long lockTime, long waitTimeout) {
		return lock(resource, locker, false, lockTime, waitTimeout);
	}

	/**
	 * Locks the resource for the locker for lockTime ms, without waiting.
	 */
	public static boolean lock(String resource, String locker, long lockTime) {
		return lock(resource, locker, false, lockTime, 0);
	}

	/**
	 * As lock(resource, locker, lockTime, 0), recording the node and whether the lock is cleared
	 * when the system starts.
	 */
	public static boolean lock(String resource, String locker, long lockTime, boolean clearOnStartup, String node) {
		return tryLock(resource, locker, lockTime, clearOnStartup, node, 0);
	}

	public static boolean lock(String resource, String locker, boolean clearOnStartup, long lockTime, long waitTimeout) {
		return tryLock(resource, locker, lockTime, clearOnStartup, null, waitTimeout);
	}

	/**
	 * The lock of the EDI services: as lock, with its own lock time.
	 */
	public static boolean lockEDISpecial(String resource, String locker, long lockTime, long waitTimeout,
			boolean unused, boolean clearOnStartup) {
		return tryLock(resource, locker, lockTime, clearOnStartup, null, waitTimeout);
	}

	private static boolean tryLock(String resource, String locker, long lockTime, boolean clearOnStartup,
			String node, long waitTimeout) {
		long giveUp = System.currentTimeMillis() + Math.max(0, waitTimeout);
		while (true) {
			Connection conn = null;
			try {
				conn = JDBCService.getConnection();
				long now = System.currentTimeMillis();
				PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "lock_delete_expired"));
				try {
					ps.setString(1, resource);
					ps.setLong(2, now);
					ps.executeUpdate();
				} finally {
					ps.close();
				}
				ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "lock_insert"));
				ps.setString(1, resource);
				ps.setString(2, locker);
				ps.setLong(3, lockTime > 0 ? now + lockTime : 0);
				ps.setString(4, node);
				ps.setInt(5, clearOnStartup ? 1 : 0);
				try {
					ps.executeUpdate();
					return true;
				} catch (SQLException e) {
					if (!JDBCService.isDuplicateKeyException(conn, e)) {
						throw e;
					}
				} finally {
					ps.close();
				}
			} catch (Exception e) {
				LogService.logException("[LockManager] lock " + resource, e);
				return false;
			} finally {
				JDBCService.freeConnection(conn);
			}
			if (System.currentTimeMillis() >= giveUp) {
				return false;
			}
			try {
				synchronized (WAITERS) {
					WAITERS.wait(RETRY_PAUSE);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/**
	 * Releases the lock on the resource, whoever holds it. False when there was none.
	 */
	public static boolean unlock(String resource) {
		return update("lock_delete", resource, null, 0);
	}

	/**
	 * Releases the locker's lock on the resource. False when the locker held none.
	 */
	public static boolean unlock(String resource, String locker) {
		return update("lock_delete_locker", resource, locker, 0);
	}

	/**
	 * Whether the locker holds a lock on the resource that has not run out.
	 */
	public static boolean isLocked(String resource, String locker) {
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "lock_select_locker"));
			try {
				ps.setString(1, resource);
				ps.setString(2, locker);
				ps.setLong(3, System.currentTimeMillis());
				java.sql.ResultSet rs = ps.executeQuery();
				try {
					return rs.next();
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			LogService.logException("[LockManager] isLocked " + resource, e);
			return false;
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/**
	 * Gives the lock on the resource time ms more from now. False when it is not locked.
	 */
	public static boolean touch(String resource, long time) {
		return update("lock_touch", resource, null, System.currentTimeMillis() + time);
	}

	private static boolean update(String sqlName, String resource, String locker, long time) {
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, sqlName));
			try {
				int p = 1;
				if (time != 0) {
					ps.setLong(p++, time);
				}
				ps.setString(p++, resource);
				if (locker != null) {
					ps.setString(p++, locker);
				}
				int n = ps.executeUpdate();
				return n > 0;
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			LogService.logException("[LockManager] " + sqlName + " " + resource, e);
			return false;
		} finally {
			JDBCService.freeConnection(conn);
		}
	}
}
