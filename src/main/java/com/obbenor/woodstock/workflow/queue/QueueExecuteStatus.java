/*
 * Gathers the fields of one queue's report through setters; toString is the only place they are
 * read back.
 */
package com.obbenor.woodstock.workflow.queue;

import java.util.List;

/**
 * The state of a queue while the engine drains it: its processes running and waiting.
 */
public class QueueExecuteStatus {

	private int queueId;
	private int numOfActiveThreads;
	private String status;
	private String errorMsg;
	private int errorCode;
	private List<BPExecuteStatus> bpsInExecution;
	private List<BPExecuteStatus> bpsInQueue;
	/**
	 * Set apart from bpsInQueue, so it may differ from that list's size; toString prints both.
	 */
	private int numOfBPsInQueue;

	public void setQueueId(int id) {
		queueId = id;
	}

	public void setNumOfActiveThreads(int n) {
		numOfActiveThreads = n;
	}

	public void setStatus(String s) {
		status = s;
	}

	public void setErrorMsg(String m) {
		errorMsg = m;
	}

	public void setErrorCode(int c) {
		errorCode = c;
	}

	public void setBpsInExecution(List<BPExecuteStatus> l) {
		bpsInExecution = l;
	}

	public void setBpsInQueue(List<BPExecuteStatus> l) {
		bpsInQueue = l;
	}

	public void setNumOfBPsInQueue(int n) {
		numOfBPsInQueue = n;
	}

	public String toString() {
		// The error part appears only when errorMsg is set, so an error code with no message is
		// left out; null lists print as null.
		return "queue " + queueId + ": " + status + ", active threads " + numOfActiveThreads + ", running " + bpsInExecution
				+ ", queued " + numOfBPsInQueue + " " + bpsInQueue + (errorMsg == null ? "" : ", error " + errorCode + " " + errorMsg);
	}
}
