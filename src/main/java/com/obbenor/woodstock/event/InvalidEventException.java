package com.obbenor.woodstock.event;

/**
 * An event whose id parts or attributes do not fit its schema.
 */
public class InvalidEventException extends Exception {

	static final long serialVersionUID = 1L;

	public InvalidEventException(String message) {
		super(message);
	}
}
