package com.obbenor.woodstock.workflow.queue;

/**
 * A process in a queue status report.
 */
public class BPExecuteStatus {

	private final String wfdName;
	private final String workflowId;

	public BPExecuteStatus(String wfdName, String workflowId) {
		this.wfdName = wfdName;
		this.workflowId = workflowId;
	}

	public String getWfdName() {
		return wfdName;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public String toString() {
		return wfdName + " (" + workflowId + ")";
	}
}
