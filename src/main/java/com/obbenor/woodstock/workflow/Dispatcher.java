package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.workflow.engine.WorkFlowEngineRMIImpl;

/**
 * Starts a process from its initial context in a thread of its own; the starter joins the
 * thread and takes the cookie or the failure.
 */
public class Dispatcher implements Runnable {
	private InitialWorkFlowContext iwfc;
	private Object ret;
	private Exception exception;

	public Dispatcher(InitialWorkFlowContext iwfc) {
		this.iwfc = iwfc;
	}

	public void run() {
		try {
			ret = new WorkFlowEngineRMIImpl().dispatch(iwfc);
		} catch (Exception e) {
			exception = e;
		}
	}

	public Object getReturn() {
		return ret;
	}

	public Exception getException() {
		return exception;
	}
}
