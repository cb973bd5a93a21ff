package com.obbenor.woodstock.workflow.engine;

import com.obbenor.woodstock.workflow.WorkFlowContext;

import java.io.Serializable;

/**
 * A process a step started: the first context of the started process.
 */
public class DeferredWorkFlowDetail implements Serializable {
	static final long serialVersionUID = 1L;

	private WorkFlowContext wfc;

	public DeferredWorkFlowDetail(WorkFlowContext wfc) {
		this.wfc = wfc;
	}

	public WorkFlowContext getWFC() {
		return wfc;
	}
}
