package com.obbenor.woodstock.test.performance;

/**
 * Timings of one named piece of work: the shortest, longest and total time (ms), the number of
 * invocations, and the time span (first start, last end) they cover.
 */
public class RunStats {

	private String name;
	private long minTime = Long.MAX_VALUE;
	private long maxTime;
	private long totalTime;
	private int numberOfInvocations;
	private long startTime;
	private long endTime;

	public RunStats(String name) {
		this.name = name;
	}

	/**
	 * A stored row of statistics.
	 */
	public RunStats(String name, long minTime, long maxTime, long totalTime, int numberOfInvocations,
			long startTime, long endTime) {
		this.name = name;
		this.minTime = minTime;
		this.maxTime = maxTime;
		this.totalTime = totalTime;
		this.numberOfInvocations = numberOfInvocations;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/**
	 * Counts one invocation that ran from start to end (ms since the epoch).
	 */
	public synchronized void addRun(long start, long end) {
		long t = end - start;
		if (t < minTime) {
			minTime = t;
		}
		if (t > maxTime) {
			maxTime = t;
		}
		totalTime += t;
		numberOfInvocations++;
		if (startTime == 0 || start < startTime) {
			startTime = start;
		}
		if (end > endTime) {
			endTime = end;
		}
	}

	/**
	 * Adds the invocations of other (a stored row of the same work) to these.
	 */
	public synchronized void updateStats(RunStats other) {
		if (other == null || other.numberOfInvocations == 0) {
			return;
		}
		if (numberOfInvocations == 0) {
			minTime = other.minTime;
			maxTime = other.maxTime;
		} else {
			minTime = Math.min(minTime, other.minTime);
			maxTime = Math.max(maxTime, other.maxTime);
		}
		totalTime += other.totalTime;
		numberOfInvocations += other.numberOfInvocations;
		if (other.startTime != 0 && (startTime == 0 || other.startTime < startTime)) {
			startTime = other.startTime;
		}
		endTime = Math.max(endTime, other.endTime);
	}

	public String getName() {
		return name;
	}

	/** The shortest time, 0 before the first invocation. */
	public long getMinTime() {
		return numberOfInvocations == 0 ? 0 : minTime;
	}

	public long getMaxTime() {
		return maxTime;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public int getNumberOfInvocations() {
		return numberOfInvocations;
	}

	/** Total time over invocations, 0 before the first. */
	public double getAverageTime() {
		return numberOfInvocations == 0 ? 0 : (double) totalTime / numberOfInvocations;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
