package com.obbenor.woodstock.interfaces.bpm;

/**
 * What starts a process: the name of its definition and who starts it.
 */
public interface IInitialWorkFlowContext {

	String getWorkFlowName();

	String getInitiatorName();
}
