package com.obbenor.woodstock.workflow;

/**
 * A document nursery already holds a record under the same domain and key.
 */
public class DocNurseryDuplicateKeyException extends Exception {
	private static final long serialVersionUID = 1L;

	public DocNurseryDuplicateKeyException(String message) {
		super(message);
	}
}
