/*
 * Signals a process definition that is not stored; each constructor hands its arguments unchanged
 * to WorkFlowException.
 */
package com.obbenor.woodstock.workflow;

/**
 * A process definition that is not stored.
 */
public class WorkFlowNotFoundException extends WorkFlowException {
	static final long serialVersionUID = 1L;

	public WorkFlowNotFoundException() {
		super();
	}

	public WorkFlowNotFoundException(String message) {
		super(message);
	}

	public WorkFlowNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
