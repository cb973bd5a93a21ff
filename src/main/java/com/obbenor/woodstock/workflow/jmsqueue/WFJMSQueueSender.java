package com.obbenor.woodstock.workflow.jmsqueue;

import com.obbenor.woodstock.workflow.WFGlobals;

/**
 * The sending side of the workflow JMS queue (property set iwfcqueue): one worker with a transacted
 * session and a producer on the configured queue, opened when the container starts.
 */
public class WFJMSQueueSender extends WFJMSWorker {
	private static WFJMSQueueSender sender = null;

	/**
	 * Opens the sender's connection, session and producer on the configured queue. A broker that
	 * cannot be reached is logged and leaves no sender.
	 */
	public static synchronized void init() {
		if (sender != null && !sender.isClosed()) {
			return;
		}
		WFJMSQueueSender s = new WFJMSQueueSender();
		try {
			s.connectWorkerSession();
			s.createProducer();
			sender = s;
			if (WFGlobals.out.debug) {
				WFGlobals.out.logDebug("WFJMSQueueSender: producer ready on the workflow queue.");
			}
		} catch (Exception e) {
			s.close();
			WFGlobals.out.logException("WFJMSQueueSender failed to connect to the workflow queue.", e);
		}
	}
}
