package com.obbenor.woodstock.ui;

/**
 * Saves what a wizard edited, in its own thread, so the page can show its progress. status is 0
 * while it runs, 1 when it failed, 2 when it succeeded.
 */
public class CommitThread extends Thread {

	public static final int FAILED = 1;
	public static final int SUCCEEDED = 2;

	protected Wizard wiz;

	/** True while run() works. */
	public volatile boolean running;

	private volatile int status;

	/** Why the save failed (null: no message). */
	private volatile String error;

	public CommitThread(Wizard wiz) {
		this.wiz = wiz;
		setDaemon(true);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}
}
