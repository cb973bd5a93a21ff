package com.obbenor.woodstock.util.frame.pool;

/**
 * Thrown when a pool name names no pool of the jdbcService property set.
 */
public class InvalidPoolException extends Exception {

	public InvalidPoolException(String message) {
		super(message);
	}
}
