package com.obbenor.woodstock.install.db.exception;

/**
 * A failure while setting up the database of an installation.
 */
public class InstallDBException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstallDBException(String message) {
		super(message);
	}

	public InstallDBException(String message, Throwable cause) {
		super(message, cause);
	}
}
