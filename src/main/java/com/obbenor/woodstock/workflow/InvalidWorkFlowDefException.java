/*
 * Carries no state of its own; each constructor only forwards an optional message and cause to
 * WorkFlowException.
 */
package com.obbenor.woodstock.workflow;

/**
 * A process definition that does not compile.
 */
public class InvalidWorkFlowDefException extends WorkFlowException {
	static final long serialVersionUID = 1L;

	public InvalidWorkFlowDefException() {
		super();
	}

	public InvalidWorkFlowDefException(String message) {
		super(message);
	}

	public InvalidWorkFlowDefException(String message, Throwable cause) {
		super(message, cause);
	}
}
