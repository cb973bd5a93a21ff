package com.obbenor.woodstock.noapp;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Print stream for the node's System.out and System.err: every line goes to the wrapped stream
 * with the time it was printed in front of it.
 */
public class LogPrintStream extends PrintStream {

	private final PrintStream target;

	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	private boolean lineStart = true;

	public LogPrintStream(PrintStream target) {
		super(target, true);
		this.target = target;
	}

	public synchronized void write(int b) {
		stamp();
		target.write(b);
		lineStart = b == '\n';
		if (lineStart) {
			target.flush();
		}
	}

	public synchronized void write(byte[] buf, int off, int len) {
		int start = off;
		int end = off + len;
		for (int i = off; i < end; i++) {
			if (buf[i] == '\n') {
				stamp();
				target.write(buf, start, i + 1 - start);
				start = i + 1;
				lineStart = true;
			}
		}
		if (start < end) {
			stamp();
			target.write(buf, start, end - start);
			lineStart = false;
		}
		target.flush();
	}

	private void stamp() {
		if (lineStart) {
			byte[] prefix = ("[" + format.format(new Date()) + "] ").getBytes();
			target.write(prefix, 0, prefix.length);
			lineStart = false;
		}
	}
}
