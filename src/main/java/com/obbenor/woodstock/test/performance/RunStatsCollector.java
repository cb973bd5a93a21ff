package com.obbenor.woodstock.test.performance;

import com.obbenor.woodstock.util.frame.log.LogService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Gathers the timings that PerformanceLogger measures while it is enabled: every timer as an
 * engine statistic under its name, and the process runs (timers IWFC_RUN and IWFC_START_WFC) as
 * workflow statistics of their definition. The statistics gathered are written to the latest
 * statistics run (PerformanceDatabasePersister) every persistInterval seconds of the property
 * set "performance" (default 60) and when the JVM ends.
 */
public class RunStatsCollector {

	/** The timers that time one run of a process definition. */
	private static final Set WORKFLOW_TIMERS = new HashSet(Arrays.asList(new String[] { "IWFC_RUN", "IWFC_START_WFC" }));

	private static RunStatsCollector instance = null;

	private Map workflowStats = new HashMap();
	private Map engineStats = new HashMap();
	private Map serviceStats = new HashMap();

	RunStatsCollector() {
	}

	/**
	 * The collector of this JVM; the first call starts its writer thread.
	 */
	public static synchronized RunStatsCollector getInstance() {
		if (instance == null) {
			instance = new RunStatsCollector();
			instance.startWriter();
		}
		return instance;
	}

	/**
	 * Counts one timing of the timer name (ms since the epoch), with the process it belongs to
	 * when info names one.
	 */
	public synchronized void addRun(String name, PerformanceLogInfo info, long start, long end) {
		EngineRunStats eng = (EngineRunStats) engineStats.get(name);
		if (eng == null) {
			eng = new EngineRunStats(name);
			engineStats.put(name, eng);
		}
		eng.addRun(start, end);
		if (info != null && info.getWFDName() != null && WORKFLOW_TIMERS.contains(name)) {
			Integer id = Integer.valueOf(info.getWFDefId());
			WorkflowRunStats wf = (WorkflowRunStats) workflowStats.get(id);
			if (wf == null) {
				wf = new WorkflowRunStats(info.getWFDefId(), info.getWFDName());
				workflowStats.put(id, wf);
			}
			wf.addRun(start, end);
		}
	}

	/** Workflow statistics by definition id (Integer). */
	public Map getWorkflowStats() {
		return workflowStats;
	}

	/** Engine statistics by timer name. */
	public Map getEngineStats() {
		return engineStats;
	}

	/** Service statistics by definition id (Integer), then step key "stepId-activityInfoId". */
	public Map getServiceStats() {
		return serviceStats;
	}

	/**
	 * Writes the statistics gathered since the last write and starts gathering anew.
	 */
	public void persist() {
		RunStatsCollector batch = new RunStatsCollector();
		synchronized (this) {
			if (workflowStats.isEmpty() && engineStats.isEmpty() && serviceStats.isEmpty()) {
				return;
			}
			batch.workflowStats = workflowStats;
			batch.engineStats = engineStats;
			batch.serviceStats = serviceStats;
			workflowStats = new HashMap();
			engineStats = new HashMap();
			serviceStats = new HashMap();
		}
		try {
			new PerformanceDatabasePersister(batch).persist();
		} catch (Exception e) {
			LogService.out.logException("[RunStatsCollector] cannot write the performance statistics", e);
		}
	}

	private void startWriter() {
		long seconds = 60;
		try {
			seconds = Long.parseLong(PerformanceLogger.performanceProp.getProperty("persistInterval", "60").trim());
		} catch (NumberFormatException e) {
			LogService.out.logException("[RunStatsCollector] persistInterval", e);
		}
		final long interval = Math.max(1, seconds) * 1000;
		Thread writer = new Thread("PerformanceStatsWriter") {
			public void run() {
				while (true) {
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						return;
					}
					persist();
				}
			}
		};
		writer.setDaemon(true);
		writer.start();
		Runtime.getRuntime().addShutdownHook(new Thread("PerformanceStatsFinalWrite") {
			public void run() {
				persist();
			}
		});
	}
}
