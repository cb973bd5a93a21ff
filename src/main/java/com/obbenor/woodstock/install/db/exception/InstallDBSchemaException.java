package com.obbenor.woodstock.install.db.exception;

/**
 * A failure while creating the schema of an installation's database.
 */
public class InstallDBSchemaException extends InstallDBException {

	private static final long serialVersionUID = 1L;

	public InstallDBSchemaException(String message) {
		super(message);
	}

	public InstallDBSchemaException(String message, Throwable cause) {
		super(message, cause);
	}
}
