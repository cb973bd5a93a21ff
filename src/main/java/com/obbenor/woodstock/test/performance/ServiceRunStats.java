package com.obbenor.woodstock.test.performance;

/**
 * Timings of one service step of a process definition (name: the service's name), with the
 * times spent before and after the service's own work.
 */
public class ServiceRunStats extends RunStats {

	private int wfDefId;
	private int stepId;
	private int activityInfoId;
	private RunStats preInvoke;
	private RunStats postInvoke;

	/**
	 * A stored row: the pre- and post-invoke times are kept as averages only, so they count as
	 * that many invocations of the average time.
	 */
	public ServiceRunStats(int wfDefId, int stepId, int activityInfoId, String name, long minTime, long maxTime,
			long totalTime, int numberOfInvocations, double preAverage, double postAverage) {
		super(name, minTime, maxTime, totalTime, numberOfInvocations, 0, 0);
		this.wfDefId = wfDefId;
		this.stepId = stepId;
		this.activityInfoId = activityInfoId;
		long pre = Math.round(preAverage * numberOfInvocations);
		long post = Math.round(postAverage * numberOfInvocations);
		this.preInvoke = new RunStats(name + ".pre", 0, 0, pre, numberOfInvocations, 0, 0);
		this.postInvoke = new RunStats(name + ".post", 0, 0, post, numberOfInvocations, 0, 0);
	}

	/** The step key of the statistics tables: step id and activity info id, "4-17". */
	public String getKey() {
		return stepId + "-" + activityInfoId;
	}

	public synchronized void updateStats(RunStats other) {
		super.updateStats(other);
		if (other instanceof ServiceRunStats) {
			preInvoke.updateStats(((ServiceRunStats) other).preInvoke);
			postInvoke.updateStats(((ServiceRunStats) other).postInvoke);
		}
	}

	public int getWFDefId() {
		return wfDefId;
	}

	public int getStepId() {
		return stepId;
	}

	public int getActivityInfoId() {
		return activityInfoId;
	}

	public RunStats getPreInvoke() {
		return preInvoke;
	}

	public RunStats getPostInvoke() {
		return postInvoke;
	}
}
