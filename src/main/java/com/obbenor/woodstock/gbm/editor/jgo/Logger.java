package com.obbenor.woodstock.gbm.editor.jgo;

/**
 * Log of the process editor: debug messages when enabled (system property gbm.debug=true),
 * errors always, on the standard streams. Without the editor's window, error dialogs are
 * written to standard error.
 */
public class Logger {

	private static Logger sInstance = new Logger();

	private boolean mDebug = Boolean.getBoolean("gbm.debug");

	public static Logger getInstance() {
		return sInstance;
	}

	public void debugMessage(String msg) {
		if (mDebug) {
			System.out.println("DEBUG: " + msg);
		}
	}

	public void errorMessage(String msg) {
		System.err.println("ERROR: " + msg);
	}

	public void errorMessage(String msg, Throwable t) {
		System.err.println("ERROR: " + msg + (t == null ? "" : " (" + t + ")"));
	}

	public void errorMessage(Throwable t) {
		System.err.println("ERROR: " + t);
	}

	public void showErrorDialog(String msg) {
		System.err.println("ERROR DIALOG: " + msg);
	}

	public void showErrorDialog(String msg, Throwable t) {
		System.err.println("ERROR DIALOG: " + msg + (t == null ? "" : " " + t.getMessage()));
	}
}
