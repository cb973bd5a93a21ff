package com.obbenor.woodstock.services.adapterutil;

/**
 * Names of the adapter statuses that services.IAdapterImpl keeps.
 */
public class IAdapterHelper {

	private static final String[] NAMES = { "STARTED", "STARTING", "SHUTTING_DOWN", "PAUSED", "SHUTDOWN", "START_FAILED", "STOP_FAILED",
			"SHUTDOWN_REQUESTED", "SHUTDOWN_WITH_ERRORS" };

	private IAdapterHelper() {
	}

	/**
	 * The name of status, "NOT_SET" for -1 (never set) and "UNKNOWN(n)" for any other value.
	 */
	public static String getStringForStatus(int status) {
		if (status == -1) {
			return "NOT_SET";
		}
		if (status >= 0 && status < NAMES.length) {
			return NAMES[status];
		}
		return "UNKNOWN(" + status + ")";
	}
}
