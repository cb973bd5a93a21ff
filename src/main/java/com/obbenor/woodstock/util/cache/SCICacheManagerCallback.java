package com.obbenor.woodstock.util.cache;

import com.obbenor.woodstock.util.frame.cache.CacheManager;
import com.obbenor.woodstock.util.frame.jdbc.ConnectionWrapper;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Ends the cache side of a transaction: when the transaction of the connection it was added to
 * commits, the cached objects that the creating thread marked dirty are dropped from their caches;
 * after a rollback the marks are only forgotten. One callback is enough for each connection and
 * transaction, see hasAlreadyRegistered.
 */
public class SCICacheManagerCallback implements ConnectionWrapper.Callback {

	/**
	 * Connections whose open transaction has (or is just getting) a callback of this kind.
	 */
	private static final Map<ConnectionWrapper, Boolean> registered = Collections.synchronizedMap(new WeakHashMap<ConnectionWrapper, Boolean>());

	private final long threadId;

	/**
	 * A callback for the marks of the current thread.
	 */
	public SCICacheManagerCallback() {
		threadId = Thread.currentThread().getId();
	}

	/**
	 * True when the connection's open transaction already has a callback of this kind. When it
	 * has none, the connection is counted as having one from now on: the caller is to add a new
	 * SCICacheManagerCallback to it.
	 */
	public static boolean hasAlreadyRegistered(ConnectionWrapper conn) {
		return registered.put(conn, Boolean.TRUE) != null;
	}

	public void transactionEnded(ConnectionWrapper conn, boolean committed) {
		registered.remove(conn);
		if (committed)
			CacheManager.removeDirtyItems(threadId);
		else
			CacheManager.clearDirtyItems(threadId);
	}
}
