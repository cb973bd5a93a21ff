package com.obbenor.woodstock.userexit.exception;

/**
 * A failure of the user exit framework.
 */
public class UserExitException extends Exception {
	static final long serialVersionUID = 1L;

	public UserExitException(String message) {
		super(message);
	}

	public UserExitException(String message, Throwable cause) {
		super(message, cause);
	}
}
