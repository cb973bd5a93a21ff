package com.obbenor.woodstock.workflow;

/**
 * A failure of the workflow engine or of a step it runs, with the level of the failure (the
 * basic status a step ends in: 1 error, 2 warning).
 */
public class WorkFlowException extends Exception {
	static final long serialVersionUID = 1L;

	private int level = 1;

	public WorkFlowException() {
		super();
	}

	public WorkFlowException(String message) {
		super(message);
	}

	public WorkFlowException(String message, int level) {
		super(message);
		this.level = level;
	}

	public WorkFlowException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * A process that ended in a state other than the one waited for (WorkFlowMonitor states).
	 */
	public WorkFlowException(int state) {
		super("Process ended in state " + state);
	}

	public WorkFlowException(Exception cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public int getLevel() {
		return level;
	}
}
