package com.obbenor.woodstock.workflow.interfaces;

/**
 * Read access to the data of a process step: its ids and its status.
 */
public interface IWFDataReader {

	long getWorkFlowId();

	String getWorkFlowContextId();

	int getStepId();

	String getServiceName();

	int getBasicStatus();
}
