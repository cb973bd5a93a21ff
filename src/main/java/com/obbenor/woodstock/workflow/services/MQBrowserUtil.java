package com.obbenor.woodstock.workflow.services;

import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.engine.GenericComponentExecutor;
import com.obbenor.woodstock.workflow.engine.WEHelper;
import com.obbenor.woodstock.workflow.queue.WorkFlowQueueSender;

import java.util.ArrayList;
import java.util.HashSet;

import javax.naming.NamingException;

/**
 * What the engine of this node holds now, for WFReportService: the processes waiting on its
 * work queues, and the live sets of processes that are active without being hung.
 */
public class MQBrowserUtil {

	/**
	 * The ids (text) of the processes waiting on the engine's work queues, not yet started on a
	 * worker. The queues are those of this JVM, so no queue name is looked up (the callers
	 * handle a failed lookup as NamingException).
	 */
	public static ArrayList getWFFromJMSQ(boolean debug) throws NamingException {
		ArrayList ids = new ArrayList(WorkFlowQueueSender.getQueuedWorkFlowIds());
		if (debug) {
			WFGlobals.out.log("[MQBrowserUtil] processes on the work queues: " + ids);
		}
		return ids;
	}

	/**
	 * A live set by its name: "getwfthread", the ids of the processes whose steps a thread of
	 * this JVM runs now; "listwfliveinfo", the ids of the processes with an activity registered
	 * with the engine (a service at work). Null for another name.
	 */
	public static HashSet getLiveSet(boolean debug, String name) {
		HashSet ids;
		if ("getwfthread".equalsIgnoreCase(name)) {
			ids = new HashSet(WEHelper.getRunningWorkFlowIds());
		} else if ("listwfliveinfo".equalsIgnoreCase(name)) {
			ids = new HashSet(GenericComponentExecutor.getActivityWorkFlowIds());
		} else {
			return null;
		}
		if (debug) {
			WFGlobals.out.log("[MQBrowserUtil] " + name + ": " + ids);
		}
		return ids;
	}
}
