package com.obbenor.woodstock.workflow.queue;

import com.obbenor.woodstock.workflow.WorkFlowContext;

import java.io.Serializable;

/**
 * A process on a queue: its context (kept in memory once cached, else read back by its step
 * id), its priority and the time it is due to run.
 */
public class wfTransporter implements Serializable {

	static final long serialVersionUID = 1L;

	private transient WorkFlowContext wfc;
	private final String wfcId;
	private final long workflowId;
	private final String wfdName;
	private final int priority;
	private final long dueTime;

	/**
	 * @param dueTime when the process is due to run again, in ms since 1970
	 */
	public wfTransporter(WorkFlowContext wfc, int priority, long dueTime) {
		this.wfc = wfc;
		this.wfcId = wfc.getWorkFlowContextId();
		this.workflowId = wfc.getWorkFlowId();
		this.wfdName = wfc.getWFDName();
		this.priority = priority;
		this.dueTime = dueTime;
	}

	/**
	 * Keeps the context in the context cache, so it is not read back when the process runs.
	 */
	public void cacheWFC() {
		wfContextCache.put(wfcId, wfc);
	}

	/**
	 * The context: the cached one, else the one in hand, else the stored step.
	 */
	public WorkFlowContext getContext() throws Exception {
		WorkFlowContext c = wfContextCache.remove(wfcId);
		if (c == null) {
			c = wfc;
		}
		if (c == null) {
			c = new WorkFlowContext();
			c.read(wfcId);
		}
		return c;
	}

	/**
	 * The context without taking it out of the cache: the one in hand, else the cached one,
	 * else the stored step (null when that cannot be read).
	 */
	public WorkFlowContext getWFC() {
		if (wfc != null) {
			return wfc;
		}
		WorkFlowContext c = wfContextCache.peek(wfcId);
		if (c == null) {
			try {
				c = new WorkFlowContext();
				c.read(wfcId);
			} catch (Exception e) {
				return null;
			}
		}
		return c;
	}

	public String getWFDName() {
		return wfdName;
	}

	public long getWorkFlowId() {
		return workflowId;
	}

	public int getPriority() {
		return priority;
	}

	public long getDueTime() {
		return dueTime;
	}

	public String toString() {
		return "wfTransporter(" + wfdName + " " + workflowId + " due " + dueTime + " priority " + priority + ")";
	}
}
