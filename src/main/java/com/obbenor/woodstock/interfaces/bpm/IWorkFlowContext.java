package com.obbenor.woodstock.interfaces.bpm;

/**
 * The context of one step of a running process, as other parts see it.
 */
public interface IWorkFlowContext {

	long getWorkFlowId();

	String getWorkFlowContextId();
}
