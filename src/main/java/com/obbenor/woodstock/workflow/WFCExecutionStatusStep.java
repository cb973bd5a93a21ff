/*
 * Holds one step's data, filled in through setters, and renders it as a single text line into a
 * caller's StringBuffer. It is Serializable, so step records can be passed or stored as objects.
 */
package com.obbenor.woodstock.workflow;

import java.io.Serializable;

/**
 * One executed step in the execution status of a process.
 */
public class WFCExecutionStatusStep implements Serializable {
	static final long serialVersionUID = 1L;

	private long workflowId;
	private String wfdName;
	private String wfcId;
	private int stepId;
	private String serviceName;
	private int basicStatus;
	private String advStatus;
	private int wfeBasicStatus;
	private long enterQ;
	private long exitQ;

	public void setWorkflowId(long workflowId) { this.workflowId = workflowId; }
	public void setWfdName(String wfdName) { this.wfdName = wfdName; }
	public void setWfcId(String wfcId) { this.wfcId = wfcId; }
	public void setStepId(int stepId) { this.stepId = stepId; }
	public void setServiceName(String serviceName) { this.serviceName = serviceName; }
	public void setBasicStatus(int basicStatus) { this.basicStatus = basicStatus; }
	public void setAdvStatus(String advStatus) { this.advStatus = advStatus; }
	public void setWfeBasicStatus(int wfeBasicStatus) { this.wfeBasicStatus = wfeBasicStatus; }
	public void setEnterQ(long enterQ) { this.enterQ = enterQ; }
	public void setExitQ(long exitQ) { this.exitQ = exitQ; }

	/**
	 * Appends one line: workflow, process, step, service, statuses and queue times.
	 */
	public void appendToBuffer(StringBuffer sb) {
		// For example, workflow 42, definition "Order", step 3, context "c1", service "X",
		// statuses 0 and 0, and queue times 10 and 25 give "42 Order step 3 wfc c1 service X
		// status 0/0 enterQ 10 exitQ 25". Unset strings print as "null".
		sb.append(workflowId).append(' ').append(wfdName).append(" step ").append(stepId)
			.append(" wfc ").append(wfcId).append(" service ").append(serviceName)
			.append(" status ").append(basicStatus).append('/').append(wfeBasicStatus);
		// A null or empty advanced status adds nothing, not even the parentheses.
		if (advStatus != null && advStatus.length() > 0) {
			sb.append(" (").append(advStatus).append(')');
		}
		sb.append(" enterQ ").append(enterQ).append(" exitQ ").append(exitQ).append('\n');
	}
}
