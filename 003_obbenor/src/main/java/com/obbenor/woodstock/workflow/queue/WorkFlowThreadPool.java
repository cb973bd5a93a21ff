package com.obbenor.woodstock.workflow.queue;

import com.obbenor.woodstock.workflow.WFGlobals;

/**
 * A queue of the engine: its entries, its rescheduling thread and its state (0 running,
 * 1 blocking, 2 blocked, 3 draining, 4 drained, 5 executing, 6 executed, 7 unblocking).
 */
public class WorkFlowThreadPool {

	private static final String[] STATUS_NAMES = { "running", "blocking", "blocked", "draining", "drained",
			"executing", "executed", "unblocking" };

	protected String QueueName = "";
	protected PriorityMultiQueue WorkQueue = null;
	protected BasicReschedulingThread SchedThread = null;
	/** Whether due entries are moved back to the work queues. */
	protected boolean Rescheduling = false;
	/** Longest wait of an entry, in ms. */
	protected long MaxWaitTime = 0L;
	protected int Status = 0;
	protected String executeErrorMsg = null;
	protected int errorCode = 0;

	protected synchronized void setStatus(int s) {
		WFGlobals.shutdownout.logInfo("Queue " + QueueName + ": " + showStatus(Status) + " -> " + showStatus(s));
		Status = s;
	}

	protected static String showStatus(int s) {
		return s >= 0 && s < STATUS_NAMES.length ? STATUS_NAMES[s] : String.valueOf(s);
	}
}
