package com.obbenor.woodstock.util.frame.lock.impl;

/**
 * A lock held could not be released.
 */
public class LockNotReleasedException extends LockException {

	private static final long serialVersionUID = 1L;

	public LockNotReleasedException(String message) {
		super(message);
	}
}
