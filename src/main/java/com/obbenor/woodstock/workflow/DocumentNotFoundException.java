/*
 * Thrown when a stored document or nursery entry is missing, for example when a nursery lookup or
 * extension query finds no record.
 */
package com.obbenor.woodstock.workflow;

/**
 * A document that is not stored.
 */
public class DocumentNotFoundException extends WorkFlowException {
	static final long serialVersionUID = 1L;

	public DocumentNotFoundException() {
		super();
	}

	public DocumentNotFoundException(String message) {
		super(message);
	}

	public DocumentNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
