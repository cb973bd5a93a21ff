package com.obbenor.woodstock.workflow;

/**
 * The basic status values of a process step.
 */
public class BaseWFCConstants {

	/** No status set by the step yet. */
	public static final int BASIC_STATUS_WFE_NOT_SET = -1;

	public static final int BASIC_STATUS_SUCCESS = 0;

	public static final int BASIC_STATUS_FAILURE = 1;

	public static final int BASIC_STATUS_WARNING = 2;

	/** The engine itself failed to run the step. */
	public static final int BASIC_STATUS_WFESYSTEMERROR = 3;

	/** The step's service is not configured (unknown service, service class not found). */
	public static final int BASIC_STATUS_SERVICECONFIGERROR = 4;

	/** The step waits for an answer before the process goes on. */
	public static final int BASIC_STATUS_WAITING = 5;
}
