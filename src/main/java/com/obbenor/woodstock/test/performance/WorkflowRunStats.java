package com.obbenor.woodstock.test.performance;

/**
 * Timings of the runs of one process definition (name: the definition's name).
 */
public class WorkflowRunStats extends RunStats {

	private int wfDefId;

	public WorkflowRunStats(int wfDefId, String name) {
		super(name);
		this.wfDefId = wfDefId;
	}

	public WorkflowRunStats(int wfDefId, String name, long minTime, long maxTime, long totalTime,
			int numberOfInvocations, long startTime, long endTime) {
		super(name, minTime, maxTime, totalTime, numberOfInvocations, startTime, endTime);
		this.wfDefId = wfDefId;
	}

	public int getWFDefId() {
		return wfDefId;
	}
}
