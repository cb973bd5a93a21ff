package com.obbenor.woodstock.services;

/**
 * An adapter could not do what it was asked.
 */
public class AdapterException extends Exception {
	static final long serialVersionUID = 1L;

	public AdapterException(String message) {
		super(message);
	}

	public AdapterException(Throwable cause) {
		super(cause == null ? null : cause.toString(), cause);
	}
}
