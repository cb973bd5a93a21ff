package com.obbenor.woodstock.workflow;

/**
 * A process cannot be started from its initial context however often it is tried.
 */
public class InitialWorkFlowContextFatalException extends InitialWorkFlowContextException {
	static final long serialVersionUID = 1L;

	public InitialWorkFlowContextFatalException(String message) {
		super(message);
	}
}
