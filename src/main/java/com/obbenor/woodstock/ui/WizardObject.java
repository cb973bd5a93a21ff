package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.frame.lock.AFCLockManager;
import com.obbenor.woodstock.util.frame.lock.LockEntry;
import com.obbenor.woodstock.util.frame.lock.LockManager;

import java.util.Vector;

/**
 * What a wizard edits: its object type, the lock that keeps other users off it while it is
 * edited (resource "node-type-id" in table LOCKS), and status flags.
 */
public class WizardObject implements java.io.Serializable {

	/** How long lock(user, true) waits for a lock, in milliseconds. */
	public static final long WAIT_MS = 10000;

	/** The kind of object edited (13 trusted certificate, 22 CA certificate ...). */
	protected int objectType;

	/** The lock resource held by this editor (null: none). */
	protected String lockID;

	/** Status flags set by setStatusOn (4: being saved or deleted). */
	protected int status;

	public int objectType() {
		return objectType;
	}

	public String lockID() {
		return lockID;
	}

	public void setStatusOn(int flag) {
		status |= flag;
	}

	public void setStatusOff(int flag) {
		status &= ~flag;
	}

	/** The lock someone holds on the object, or null when it is free. */
	public static LockEntry isLocked(String envName, String objectID, int objectType) {
		Vector v = AFCLockManager.listDetail(envName + "-" + objectType + "-" + objectID, null, true);
		if (v != null && v.size() > 0)
			return (LockEntry) v.elementAt(0);
		return null;
	}

	/**
	 * Locks the object for the user for the UI lock interval; false when someone else holds it.
	 */
	public boolean lock(String envName, String userName, String objectID, int objectType) {
		lockID = envName + "-" + objectType + "-" + objectID;
		return lock(userName, false);
	}

	/**
	 * Takes the lock named by lockID for the user for the UI lock interval. With wait, waits up
	 * to WAIT_MS for another user's lock to go.
	 */
	public boolean lock(String userName, boolean wait) {
		if (lockID == null)
			return false;
		long interval = BaseUIGlobals.LOCK_INTERVAL * 60L * 1000L;
		return LockManager.lock(lockID, userName, interval, wait ? WAIT_MS : 0);
	}

	/** Releases this editor's lock. */
	public boolean unlock() {
		if (lockID == null)
			return true;
		return AFCLockManager.unlock(lockID);
	}

	/** Ends the edit without saving: releases the lock. */
	public void restore() {
		unlock();
	}

	/** Names the lock this object takes (node-type-id). */
	public void setLockID(String id) {
		lockID = id;
	}
}
