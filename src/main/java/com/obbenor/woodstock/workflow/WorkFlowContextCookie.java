package com.obbenor.woodstock.workflow;

import java.io.Serializable;

/**
 * What a caller keeps of a started process: the ids of its definition, of the process and of
 * its first step context, and that context when it is at hand.
 */
public class WorkFlowContextCookie implements Serializable {
	static final long serialVersionUID = 1L;

	private int wfdId;
	private long workflowId;
	private String wfcId;
	private transient WorkFlowContext wfc;

	public WorkFlowContextCookie(int wfdId, long workflowId, String wfcId, WorkFlowContext wfc) {
		this.wfdId = wfdId;
		this.workflowId = workflowId;
		this.wfcId = wfcId;
		this.wfc = wfc;
	}

	public int getWorkFlowDefinitionID() {
		return wfdId;
	}

	public long getWorkFlowId() {
		return workflowId;
	}

	public String getWorkFlowContextId() {
		return wfcId;
	}

	/**
	 * The context kept with the cookie, else the one stored under its id (null when neither).
	 */
	public WorkFlowContext getWorkFlowContext() throws WFCNotFoundException {
		if (wfc == null && wfcId != null) {
			WorkFlowContext read = new WorkFlowContext();
			try {
				read.read(wfcId);
			} catch (java.sql.SQLException e) {
				throw new WFCNotFoundException("Process step context " + wfcId + " cannot be read: " + e.getMessage(), e);
			}
			wfc = read;
		}
		return wfc;
	}

	public String toString() {
		return "WorkFlowContextCookie[wfd " + wfdId + ", workflow " + workflowId + ", wfc " + wfcId + "]";
	}
}
