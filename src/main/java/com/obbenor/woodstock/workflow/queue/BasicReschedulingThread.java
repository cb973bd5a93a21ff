package com.obbenor.woodstock.workflow.queue;

import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlowContext;

import java.util.ArrayList;

/**
 * Sweeps a queue every interval and sends the processes that are due back to the engine's work
 * queues.
 */
public class BasicReschedulingThread extends Thread {

	private PriorityMultiQueue.Store queue;
	private long sweepInterval = 30000L;
	private volatile boolean sweeping = true;

	public void setQueue(PriorityMultiQueue.Store queue) {
		this.queue = queue;
	}

	public void setSweepInterval(int ms) {
		sweepInterval = ms;
	}

	/**
	 * Ends the thread after the sweep in progress.
	 */
	public void stopSweeping() {
		sweeping = false;
		interrupt();
	}

	public void run() {
		while (sweeping) {
			ArrayList due = queue.takeDue(System.currentTimeMillis());
			for (int i = 0; i < due.size(); i++) {
				wfTransporter t = (wfTransporter) due.get(i);
				try {
					WorkFlowContext wfc = t.getContext();
					wfc.resetBasicStatus();
					WorkFlowQueueSender.send(wfc);
				} catch (Exception e) {
					WFGlobals.out.logException("[BasicReschedulingThread] " + t + " cannot be rescheduled", e);
				}
			}
			try {
				Thread.sleep(sweepInterval);
			} catch (InterruptedException e) {
				// stopSweeping, or an early sweep
			}
		}
	}
}
