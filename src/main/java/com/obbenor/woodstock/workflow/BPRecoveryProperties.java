package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.util.frame.Manager;

/**
 * The recovery levels of a process definition: what the engine does with an instance that was
 * interrupted (by a failure, or by a soft stop of the system).
 */
public class BPRecoveryProperties {

	/** Names of the recovery levels, at the index of their number. */
	private static final String[] LEVELS = { null, "AUTO_RESUME", "AUTO_RESTART", "MANUAL", "TERMINATE",
			"AUTO_RESUME_WITH_ERROR" };

	/** Soft-stop levels are numbered from this base. */
	public static final int SOFTSTOP_BASE = 100;

	/**
	 * The number of a recovery level given by name (or number), -1 when there is none.
	 */
	public static int lookupInt(String level) {
		return lookupInt(level, 0);
	}

	/**
	 * As lookupInt(level) for kind 0; for kind 1 the soft-stop level of that name
	 * ("SOFTSTOP_MANUAL" is 103), -1 when there is none.
	 */
	public static int lookupInt(String level, int kind) {
		if (level == null) {
			return -1;
		}
		String name = level.trim().toUpperCase();
		int base = 0;
		if (kind == 1) {
			if (!name.startsWith("SOFTSTOP_")) {
				return -1;
			}
			name = name.substring("SOFTSTOP_".length());
			base = SOFTSTOP_BASE;
		}
		for (int i = 1; i < LEVELS.length; i++) {
			if (LEVELS[i].equals(name)) {
				return base + i;
			}
		}
		try {
			int n = Integer.parseInt(name);
			if (n >= 1 && n < LEVELS.length) {
				return base + n;
			}
		} catch (NumberFormatException e) {
			// not a number either
		}
		return -1;
	}

	/**
	 * Recovery level (by name) that asynchronously queued processes whose grace time is over are
	 * filed under (property set bprecovery, asyncQueuedTransitionState; default MANUAL).
	 */
	public static final String ASYNC_QUEUED_TRANSITION_STATE = property("asyncQueuedTransitionState", "MANUAL");

	/** Hours an asynchronously queued process is left alone before recovery (asyncQueuedGraceTime). */
	public static final long ASYNC_QUEUED_GRACE_TIME = Long.parseLong(property("asyncQueuedGraceTime", "24"));

	/** Whether the state filter sorts the hung processes by recovery level (stateFilterEnabled). */
	public static boolean isStateFilterEnabled() {
		return "true".equalsIgnoreCase(property("stateFilterEnabled", "true"));
	}

	/** Whether the state filter goes on after a failed batch (continueOnError). */
	public static boolean getContinueOnError() {
		return "true".equalsIgnoreCase(property("continueOnError", "true"));
	}

	/** Whether the hung-process report skips its check that every cluster node is alive (disableNodeCheck). */
	public static boolean getdisableNodeCheck() {
		return "true".equalsIgnoreCase(property("disableNodeCheck", "false"));
	}

	/** Minutes within which a node must have sent its heartbeat to count as alive (nodeCheckIn). */
	public static long getNodeCheckIn() {
		return Long.parseLong(property("nodeCheckIn", "5"));
	}

	/** Whether the report works from the stored states alone, as with the node off line (processingFromOffLine). */
	public static boolean processingFromOffLine() {
		return "true".equalsIgnoreCase(property("processingFromOffLine", "false"));
	}

	/** Whether the report writes its lists into the status report (showReport). */
	public static boolean showReport() {
		return "true".equalsIgnoreCase(property("showReport", "false"));
	}

	/** Whether processes stopped by a system shutdown are reported (systemShutdownReport). */
	public static boolean isSystemShutdownReportEnabled() {
		return "true".equalsIgnoreCase(property("systemShutdownReport", "false"));
	}

	/** Whether processes whose definition cannot be loaded are marked for recovery (termWFWithInvalidWFD). */
	public static boolean termWFWithInvalidWFD() {
		return "true".equalsIgnoreCase(property("termWFWithInvalidWFD", "false"));
	}

	private static String property(String key, String def) {
		String v = Manager.getProperty("bprecovery", key);
		return v == null || v.trim().length() == 0 ? def : v.trim();
	}
}
