package com.obbenor.woodstock.workflow;

/**
 * A process step context that is not stored.
 */
public class WFCNotFoundException extends WorkFlowException {
	static final long serialVersionUID = 1L;

	public WFCNotFoundException() {
		super();
	}

	public WFCNotFoundException(String message) {
		super(message);
	}

	public WFCNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
