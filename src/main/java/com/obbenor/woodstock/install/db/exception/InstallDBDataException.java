package com.obbenor.woodstock.install.db.exception;

/**
 * A failure while loading the data of an installation's database.
 */
public class InstallDBDataException extends InstallDBException {

	private static final long serialVersionUID = 1L;

	public InstallDBDataException(String message) {
		super(message);
	}

	public InstallDBDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
