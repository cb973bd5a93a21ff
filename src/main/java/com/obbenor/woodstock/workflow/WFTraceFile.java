package com.obbenor.woodstock.workflow;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The trace file a process writes its steps to when step or test tracing is on.
 */
public class WFTraceFile {
	private String filename;

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * Appends a line to the trace file (nothing without a file name).
	 */
	public synchronized void trace(String line) throws IOException {
		if (filename == null) {
			return;
		}
		PrintWriter pw = new PrintWriter(new FileWriter(filename, true));
		try {
			pw.println(line);
		} finally {
			pw.close();
		}
	}
}
