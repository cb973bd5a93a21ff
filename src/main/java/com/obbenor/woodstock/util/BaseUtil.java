package com.obbenor.woodstock.util;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Static helpers that need no other class of the program: ids, text replacement and exit.
 */
public class BaseUtil {

	/**
	 * The name of this host up to its first dot; ids made here start with it.
	 */
	protected static String hostName = null;

	/**
	 * Chosen at random once per JVM, so that two JVMs on one host make different ids.
	 */
	private static final String NODE = Integer.toHexString(new SecureRandom().nextInt() | 0x10000000);

	private static final AtomicLong SEQUENCE = new AtomicLong();

	static {
		try {
			String fullHostName = InetAddress.getLocalHost().getHostName();
			int index = fullHostName.indexOf('.');
			hostName = (index != -1) ? fullHostName.substring(0, index) : fullHostName;
		} catch (Exception e) {
			System.err.println("[BaseUtil].static{}, cannot determine hostname " + e);
			hostName = "UnknownHost";
		}
	}

	/**
	 * A new id, unique across hosts, JVMs and calls: host name, JVM, time and sequence, e.g.
	 * "myhost:1a2b3c4d:18c6f0e2a1b:1f".
	 */
	public static String createGUID() {
		return hostName + ":" + NODE + ":" + Long.toHexString(System.currentTimeMillis()) + ":"
				+ Long.toHexString(SEQUENCE.incrementAndGet());
	}

	/**
	 * Replaces every occurrence of from in source by to. A null source gives null; a null or
	 * empty from, or a null to, leaves source as it is.
	 */
	public static String replaceString(String source, String from, String to) {
		if (source == null || from == null || from.length() == 0 || to == null) {
			return source;
		}
		return source.replace(from, to);
	}

	/**
	 * Ends the JVM with status 0.
	 */
	public static void exitForJVMBug() {
		exitForJVMBug(0);
	}

	/**
	 * Ends the JVM with the given status once standard output and error are flushed, even where
	 * threads that are not daemons still run.
	 */
	public static void exitForJVMBug(int status) {
		System.out.flush();
		System.err.flush();
		System.exit(status);
	}

	/**
	 * Does nothing on purpose: callers use it to mark a failure that they may ignore.
	 */
	public static void noop() {
	}
}
