package com.obbenor.woodstock.util.frame.lock;

import com.obbenor.woodstock.util.frame.lock.impl.LockException;
import com.obbenor.woodstock.util.frame.lock.impl.LockNotReleasedException;
import com.obbenor.woodstock.util.frame.lock.impl.LockTimeoutException;

/**
 * Named locks shared by the nodes of a cluster: a lock taken by an owner on one node makes every
 * other owner, on any node, wait until it is released.
 */
public interface DistributedLockManager {

	/**
	 * Takes the lock for the owner, waiting as long as it takes.
	 */
	void lock(String name, String owner) throws LockException, LockTimeoutException;

	/**
	 * Takes the lock for the owner, waiting up to timeout ms (-1 without limit).
	 *
	 * @throws LockTimeoutException when the time ran out first
	 */
	void lock(String name, String owner, long timeout) throws LockTimeoutException, LockException;

	/**
	 * Releases the lock that the owner holds.
	 */
	void unlock(String name, String owner) throws LockException, LockNotReleasedException;

	/** Leaves the cluster. */
	void close();

	/** The locks held in the cluster, as text. */
	String getLocks();
}
