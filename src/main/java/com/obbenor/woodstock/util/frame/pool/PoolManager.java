package com.obbenor.woodstock.util.frame.pool;

import com.obbenor.woodstock.util.frame.Manager;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The database pools of this JVM, one for each pool of the jdbcService property set (the pool
 * "p" is the keys p.driver, p.url, p.user, p.password, p.maxsize and p.maxwait). A pool is made
 * on first use and opens its connections as they are asked for.
 */
public class PoolManager {

	private static final String SET = "jdbcService";
	private static final String URL = ".url";

	private static final Map<String, ConnectionPool> pools = new HashMap<String, ConnectionPool>();

	/**
	 * The pool of that name.
	 *
	 * @throws InvalidPoolException when the jdbcService set has no url for it
	 */
	public static ConnectionPool getPool(String name) throws InvalidPoolException {
		synchronized (pools) {
			ConnectionPool pool = pools.get(name);
			if (pool == null) {
				if (name == null || Manager.getProperty(SET, name + URL, true) == null)
					throw new InvalidPoolException("No database pool named " + name + " in the " + SET + " property set");
				pool = new ConnectionPool(name);
				pools.put(name, pool);
			}
			return pool;
		}
	}

	/**
	 * The names of the pools set up in the jdbcService set and of those in use, sorted.
	 */
	public static String[] getPoolNames() {
		TreeSet<String> names = new TreeSet<String>();
		Properties props = Manager.getProperties(SET);
		if (props != null) {
			for (Enumeration<?> en = props.propertyNames(); en.hasMoreElements();) {
				String key = (String) en.nextElement();
				if (key.endsWith(URL) && key.length() > URL.length())
					names.add(key.substring(0, key.length() - URL.length()));
			}
		}
		synchronized (pools) {
			names.addAll(pools.keySet());
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * The connections of the pool handed out and not yet given back.
	 */
	public static int getSize(String name) throws InvalidPoolException {
		return getPool(name).getSize();
	}

	/**
	 * The most connections the pool keeps open at once.
	 */
	public static int getMaximumSize(String name) throws InvalidPoolException {
		return getPool(name).getMaximumSize();
	}

	/**
	 * All the requests for a connection the pool has had.
	 */
	public static long getPoolRequests(String name) throws InvalidPoolException {
		return getPool(name).getRequests();
	}

	/**
	 * The requests that had to wait because every connection was in use.
	 */
	public static long getPoolWaitRequests(String name) throws InvalidPoolException {
		return getPool(name).getWaitRequests();
	}

	/**
	 * The requests answered with a newly opened connection, no idle one being left.
	 */
	public static long getPoolBufferRequests(String name) throws InvalidPoolException {
		return getPool(name).getBufferRequests();
	}

	/**
	 * The connections the pool has closed and dropped.
	 */
	public static long getPoolDeleteRequests(String name) throws InvalidPoolException {
		return getPool(name).getDeleteRequests();
	}

	/**
	 * The connections dropped because they no longer worked.
	 */
	public static long getPoolBadItemCount(String name) throws InvalidPoolException {
		return getPool(name).getBadItemCount();
	}

	/**
	 * Whether tracking is on, then the connections that the pools in use hand out and that are
	 * not given back yet, with the thread holding each (see ConnectionPool.getTrackingInfo).
	 */
	public static String getTrackingInfo() {
		StringBuffer sb = new StringBuffer("JDBC tracking is " + (ConnectionPool.isTracking() ? "on" : "off") + "\n");
		synchronized (pools) {
			for (ConnectionPool pool : pools.values())
				sb.append(pool.getTrackingInfo());
		}
		return sb.toString();
	}

	/**
	 * Reads the jdbcService set anew from disk and refreshes the named pool, or every pool when
	 * name is null (see ConnectionPool.refresh); the names of the pools refreshed.
	 */
	public static String[] refreshPools(String name, boolean all) throws InvalidPoolException {
		Manager.refreshPropertiesFromDisk(SET);
		String[] names = name == null ? getPoolNames() : new String[] { name };
		for (int i = 0; i < names.length; i++)
			getPool(names[i]).refresh(all);
		return names;
	}
}
