package com.obbenor.refactor.export;

/**
 * A resource tag that is not in table EXPORT_TAGS.
 */
public class InvalidResourceTAGException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidResourceTAGException(String message) {
		super(message);
	}
}
