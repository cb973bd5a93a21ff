package com.obbenor.woodstock.util.frame.lock.impl;

/**
 * A lock could not be taken or released.
 */
public class LockException extends Exception {

	private static final long serialVersionUID = 1L;

	public LockException(String message) {
		super(message);
	}
}
