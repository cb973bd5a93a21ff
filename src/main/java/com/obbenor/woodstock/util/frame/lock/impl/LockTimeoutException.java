package com.obbenor.woodstock.util.frame.lock.impl;

/**
 * The time allowed for taking a lock ran out.
 */
public class LockTimeoutException extends LockException {

	private static final long serialVersionUID = 1L;

	public LockTimeoutException(String message) {
		super(message);
	}
}
