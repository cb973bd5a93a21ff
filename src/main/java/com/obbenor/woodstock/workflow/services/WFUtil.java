package com.obbenor.woodstock.workflow.services;

import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.workflow.BPRecoveryProperties;
import com.obbenor.woodstock.workflow.BaseWFCConstants;
import com.obbenor.woodstock.workflow.WorkFlowDef;
import com.obbenor.woodstock.workflow.WorkFlowMonitor;

import java.util.Collection;
import java.util.Iterator;

/**
 * Names of the numbers that the recovery and metadata services report (process states and
 * statuses, and the settings of a process definition), and the printing of id lists.
 */
public class WFUtil {

	private static final String[] STATUS_NAMES = { "SUCCESS", "ERROR", "WARNING", "WFE_SYSTEM_ERROR",
			"SERVICE_CONFIG_ERROR", "WAITING" };

	private static final String[] RECOVERY_NAMES = { null, "AUTO_RESUME", "AUTO_RESTART", "MANUAL", "TERMINATE",
			"AUTO_RESUME_WITH_ERROR" };

	/** Persistence level names (as addWorkflow reads them), at the index of their number. */
	private static final String[] PERSIST_NAMES = { "PERSISTENCE_DEFAULT", "PERSISTENCE_FULL", null,
			"PERSISTENCE_MINIMAL", "PERSISTENCE_NONE", "PERSISTENCE_OVERRIDE_MINIMAL", "PERSISTENCE_OVERRIDE_NONE",
			"PERSISTENCE_OVERRIDE_NONE_NO_IC", "PERSISTENCE_BP_START_STOP_ONLY", "PERSISTENCE_WF_NONE",
			"PERSISTENCE_WF_ERROR_ONLY" };

	/** Event level names (as addWorkflow reads them), at the index of their number. */
	private static final String[] EVENT_NAMES = { "EVENT_LEVEL_FULL", "EVENT_LEVEL_MIN", "EVENT_LEVEL_DEFAULT" };

	private WFUtil() {
	}

	/** The name of a process state. */
	public static String getState(int state) {
		return WorkFlowMonitor.State2Label(state);
	}

	/**
	 * The name of a process state; with withNumber, followed by its number in brackets.
	 */
	public static String getState(int state, boolean withNumber) {
		String name = WorkFlowMonitor.State2Label(state);
		return withNumber ? name + " (" + state + ")" : name;
	}

	/**
	 * The number of a state given by name (as getState(n, false) gives it) or by number; -1 when
	 * it is neither.
	 */
	public static int state2Int(String state) {
		if (state == null) {
			return -1;
		}
		String s = state.trim();
		for (int i = 0; i <= 100; i++) {
			String name = WorkFlowMonitor.State2Label(i);
			if (!"UNKNOWN".equals(name) && name.equalsIgnoreCase(s)) {
				return i;
			}
		}
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The name of a basic status (BaseWFCConstants). */
	public static String getStatus(int status) {
		if (status == BaseWFCConstants.BASIC_STATUS_WFE_NOT_SET) {
			return "NOT_SET";
		}
		return name(STATUS_NAMES, status);
	}

	/** The name of a process definition type (WorkFlowDef.TYPE_NAMES). */
	public static String getType(int type) {
		return name(WorkFlowDef.TYPE_NAMES, type);
	}

	/** The name of a persistence level. */
	public static String getPersistLevel(int level) {
		return name(PERSIST_NAMES, level);
	}

	/**
	 * Where the process's documents are kept: storage types 1 and 2 in files, the others in the
	 * database (as BaseDocument stores them).
	 */
	public static String getStorageType(int storage) {
		int t = storage & 0x0F;
		return (t == 1 || t == 2 ? "FILE_SYSTEM" : "DATABASE") + " (" + storage + ")";
	}

	/** The name of a recovery level; soft-stop levels are prefixed SOFTSTOP_. */
	public static String getRecoveryLevel(int level) {
		if (level > BPRecoveryProperties.SOFTSTOP_BASE) {
			return "SOFTSTOP_" + name(RECOVERY_NAMES, level - BPRecoveryProperties.SOFTSTOP_BASE);
		}
		return name(RECOVERY_NAMES, level);
	}

	/** The name of an event level. */
	public static String getEventLevel(int level) {
		return name(EVENT_NAMES, level);
	}

	/**
	 * The entries of a list, one a line; an empty string for null.
	 */
	public static String formatPrint(Collection c) {
		StringBuffer sb = new StringBuffer();
		if (c == null) {
			return "";
		}
		Iterator it = c.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
			sb.append(CommonUtil.LINE_SEP);
		}
		return sb.toString();
	}

	private static String name(String[] names, int n) {
		if (n >= 0 && n < names.length && names[n] != null) {
			return names[n];
		}
		return "UNKNOWN (" + n + ")";
	}
}
