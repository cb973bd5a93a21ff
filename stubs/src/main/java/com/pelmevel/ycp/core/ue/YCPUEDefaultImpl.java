// Stand-in for com.pelmevel.ycp.core.ue.YCPUEDefaultImpl (not served by any registry): the base of
// a user-exit proxy. It holds the implementation the proxy forwards to and limits how many calls
// of one user exit run at once (pool.size of the exit, waiting at most wait.time seconds).
package com.pelmevel.ycp.core.ue;

import com.pelmevel.ycp.core.lock.Lockable;

import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class YCPUEDefaultImpl {

	private static final ConcurrentHashMap<String, Semaphore> LIMITS = new ConcurrentHashMap<String, Semaphore>();

	/**
	 * The user-exit implementation the proxy forwards to.
	 */
	protected Object actualInstance;

	private int poolSize = 100;

	private int waitTime = 60;

	/**
	 * Sets the implementation and the limits from the exit's properties (ue.impl, pool.size,
	 * wait.time).
	 */
	public void init(Object actualInstance, Properties props) {
		this.actualInstance = actualInstance;
		if (props != null) {
			poolSize = parse(props.getProperty("pool.size"), poolSize);
			waitTime = parse(props.getProperty("wait.time"), waitTime);
		}
	}

	private static int parse(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Takes one of the pool.size places of this user exit, waiting at most wait.time seconds.
	 *
	 * @throws Exception when no place came free in time
	 */
	protected Lockable handleLimitedInvocation(String userExitName) throws Exception {
		Semaphore s = LIMITS.get(userExitName);
		if (s == null) {
			Semaphore n = new Semaphore(poolSize, true);
			s = LIMITS.putIfAbsent(userExitName, n);
			if (s == null)
				s = n;
		}
		if (!s.tryAcquire(waitTime, TimeUnit.SECONDS))
			throw new Exception("User exit " + userExitName + " is busy: no free place within " + waitTime + " s");
		final Semaphore held = s;
		return new Lockable() {
			private boolean released;

			public synchronized void release() {
				if (!released) {
					released = true;
					held.release();
				}
			}
		};
	}

	protected void releaseLock(Lockable lock) {
		if (lock != null)
			lock.release();
	}

	/**
	 * A call for the verbose log: its name, then each parameter type with its value.
	 */
	protected String getString(String name, String[] types, Object[] args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; types != null && i < types.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(types[i]).append('=').append(getString(args == null || i >= args.length ? null : args[i]));
		}
		return sb.append(')').toString();
	}

	protected String getString(Object value) {
		if (value instanceof Object[])
			return Arrays.toString((Object[]) value);
		return String.valueOf(value);
	}
}
