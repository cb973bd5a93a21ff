package com.obbenor.woodstock.workflow;

import java.sql.SQLException;

/**
 * A document extension was saved twice under the same id.
 */
public class ExtensionDuplicateException extends SQLException {
	static final long serialVersionUID = 1L;

	public ExtensionDuplicateException(String message) {
		super(message);
	}

	public ExtensionDuplicateException(String message, Throwable cause) {
		super(message, cause);
	}
}
