package com.obbenor.woodstock.test.performance;

/**
 * Timings of one section of the engine (the name a timer was started under).
 */
public class EngineRunStats extends RunStats {

	public EngineRunStats(String name) {
		super(name);
	}

	public EngineRunStats(String name, long minTime, long maxTime, long totalTime, int numberOfInvocations) {
		super(name, minTime, maxTime, totalTime, numberOfInvocations, 0, 0);
	}
}
