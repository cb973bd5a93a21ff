package com.obbenor.woodstock.workflow;

/**
 * A process could not be started from its initial context.
 */
public class InitialWorkFlowContextException extends Exception {
	static final long serialVersionUID = 1L;

	public InitialWorkFlowContextException(String message) {
		super(message);
	}

	public InitialWorkFlowContextException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public InitialWorkFlowContextException(Throwable cause, String message) {
		super(message, cause);
	}

	/** The exception that made the start fail, or null. */
	public Throwable getTargetException() {
		return getCause();
	}
}
