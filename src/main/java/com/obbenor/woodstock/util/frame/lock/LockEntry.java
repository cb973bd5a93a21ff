package com.obbenor.woodstock.util.frame.lock;

/**
 * One lock of table LOCKS: the resource, who holds it and when it runs out (0: never).
 */
public class LockEntry implements java.io.Serializable {

	private String resource;
	private String user;
	private long expires;

	public LockEntry(String resource, String user, long expires) {
		this.resource = resource;
		this.user = user;
		this.expires = expires;
	}

	public String getResource() {
		return resource;
	}

	/** Who holds the lock. */
	public String getUser() {
		return user;
	}

	public long getExpires() {
		return expires;
	}

	public String toString() {
		return resource + " locked by " + user;
	}
}
