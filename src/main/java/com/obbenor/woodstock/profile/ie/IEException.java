package com.obbenor.woodstock.profile.ie;

/**
 * An export or import that cannot go on.
 */
public class IEException extends Exception {

	private static final long serialVersionUID = 1L;

	public IEException(String message) {
		super(message);
	}

	public IEException(String message, Throwable cause) {
		super(message, cause);
	}
}
