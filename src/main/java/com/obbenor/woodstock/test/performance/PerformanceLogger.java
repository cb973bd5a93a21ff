package com.obbenor.woodstock.test.performance;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Times named pieces of work when the property set "performance" has enabled=true: a start
 * and the stop of the same name (and timer key) log the time between them at TIMING level, and
 * RunStatsCollector keeps it for the performance statistics tables.
 */
public class PerformanceLogger {

	/** The performance property set (empty when there is none). */
	public static Properties performanceProp = load();

	public static boolean isEnabled = "true".equalsIgnoreCase(performanceProp.getProperty("enabled", "false").trim());

	/** Report every engine statistic, not only those named in the property set. */
	public static boolean showAllEngineStats = "true".equalsIgnoreCase(performanceProp.getProperty("showAllEngineStats", "false").trim());

	private static final Map starts = new HashMap();

	private static Properties load() {
		Properties p = Manager.getProperties("performance");
		return p == null ? new Properties() : p;
	}

	public static void startLogging(String name) {
		startLogging(name, null, 0, null);
	}

	public static void stopLogging(String name) {
		stopLogging(name, null, 0, null);
	}

	public static void startLogging(String name, Object detail, int level) {
		startLogging(name, detail, level, null);
	}

	public static void stopLogging(String name, Object detail, int level) {
		stopLogging(name, detail, level, null);
	}

	public static void startLogging(String name, Object detail, int level, PerformanceLogInfo info) {
		if (!isEnabled) {
			return;
		}
		long t = info != null && info.getStartTime() > 0 ? info.getStartTime() : System.currentTimeMillis();
		synchronized (starts) {
			starts.put(key(name, info), Long.valueOf(t));
		}
	}

	public static void stopLogging(String name, Object detail, int level, PerformanceLogInfo info) {
		if (!isEnabled) {
			return;
		}
		Long start;
		synchronized (starts) {
			start = (Long) starts.remove(key(name, info));
		}
		if (start == null) {
			return;
		}
		long end = info != null && info.getEndTime() > 0 ? info.getEndTime() : System.currentTimeMillis();
		RunStatsCollector.getInstance().addRun(name, info, start.longValue(), end);
		StringBuffer sb = new StringBuffer("[Performance] ").append(name).append(' ').append(end - start.longValue()).append(" ms");
		if (info != null && info.getWFDName() != null) {
			sb.append(" (").append(info.getWFDName()).append(')');
		}
		LogService.out.logTiming(sb.toString());
	}

	private static String key(String name, PerformanceLogInfo info) {
		return name + "#" + (info == null ? Thread.currentThread().getId() : info.getTimerKey());
	}
}
