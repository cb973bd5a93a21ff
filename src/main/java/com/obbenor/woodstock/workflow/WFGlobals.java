package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

/**
 * Globals of the workflow engine: its loggers and the default process category.
 */
public class WFGlobals {

	/** Category a process definition gets when none is given. */
	public static final String CATEGORY_DEFAULT = "default";

	/** Name of the engine logger in the logService property set. */
	public static final String WF_LOGGER = "wflogger";

	/** Name of the logger for engine shutdown messages. */
	public static final String SHUTDOWN_LOGGER = "shutdownlogger";

	/** The engine logger. */
	public static Logger out = LogService.getLogger(WF_LOGGER);

	/** The logger for engine shutdown messages. */
	public static Logger shutdownout = LogService.getLogger(SHUTDOWN_LOGGER);

	/** The queues a process may be scheduled on, and the reports on them. */
	public static final com.obbenor.woodstock.workflow.queue.WorkFlowQueueSender.WorkFlowSchedulingPolicy WorkFlowSchedulingPolicy =
			new com.obbenor.woodstock.workflow.queue.WorkFlowQueueSender.WorkFlowSchedulingPolicy();

	/**
	 * Installs the logger the engine writes to.
	 */
	public static void setLogger(Logger logger) {
		out = logger;
	}
}
