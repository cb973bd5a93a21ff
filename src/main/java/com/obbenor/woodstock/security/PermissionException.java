package com.obbenor.woodstock.security;

/**
 * The user may not do what was asked.
 */
public class PermissionException extends Exception {
	static final long serialVersionUID = 1L;

	public PermissionException(String message) {
		super(message);
	}
}
