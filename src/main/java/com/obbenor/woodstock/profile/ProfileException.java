package com.obbenor.woodstock.profile;

/**
 * A profile object (a code list, an entity) could not be read or written.
 */
public class ProfileException extends Exception {
	static final long serialVersionUID = 1L;

	public ProfileException(String msg) {
		super(msg);
	}

	public ProfileException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
