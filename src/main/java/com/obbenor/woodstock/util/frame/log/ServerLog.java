package com.obbenor.woodstock.util.frame.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * Logger that appends to a log file, a relative name being taken in the log folder
 * (log_directory). Each message is appended and the file closed again, so several processes
 * can share a log file and a file rolled over by one of them is not written on by another.
 * A file rolls over, i.e. is renamed to &lt;file&gt;.&lt;yyyyMMddHHmmss&gt; and a new one is
 * started, when it has reached maxlogsize bytes, and at midnight (RolloverTask) when logrotate
 * is on. With no file name (embedded engine) it writes to System.out.
 */
public class ServerLog extends Logger {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private File file = null;
	private boolean open = false;

	@Override
	public synchronized void open(String filename) {
		if (filename == null) {
			file = null;
		} else {
			file = resolve(filename);
			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory() && !parent.mkdirs())
				System.err.println("FROMLOGSYS: cannot create the log folder " + parent);
		}
		open = true;
	}

	@Override
	public String getFilename() {
		return file == null ? null : file.getPath();
	}

	/**
	 * The rolled-over files of this log, oldest first, then the file in use.
	 */
	@Override
	public Vector getLoggerData() {
		File current = file;
		if (current == null)
			return null;
		Vector<LoggerData> v = new Vector<LoggerData>();
		final String base = current.getName() + ".";
		File dir = current.getParentFile();
		String[] rolled = dir == null ? null : dir.list();
		if (rolled != null) {
			Arrays.sort(rolled);
			for (String n : rolled) {
				if (n.startsWith(base) && n.substring(base.length()).matches("\\d{14}(_\\d+)?")) {
					File f = new File(dir, n);
					v.add(data(f, LoggerData.CLOSED));
				}
			}
		}
		v.add(data(current, open ? LoggerData.OPEN : LoggerData.CLOSED));
		return v;
	}

	private static LoggerData data(File f, int state) {
		LoggerData ld = new LoggerData();
		ld.filename = f.getPath();
		ld.filesize = f.length();
		ld.state = state;
		return ld;
	}

	/**
	 * Messages written after close are dropped until the logger is opened again.
	 */
	@Override
	public synchronized void close() {
		open = false;
	}

	@Override
	public synchronized void write(String prefix, String text, Throwable t) {
		if (!open)
			return;
		StringWriter buf = new StringWriter();
		PrintWriter pw = new PrintWriter(buf);
		pw.print("[" + new Timestamp(System.currentTimeMillis()) + "] " + prefix + " " + text);
		pw.print(LINE_SEPARATOR);
		if (t != null)
			t.printStackTrace(pw);
		pw.flush();
		if (file == null) {
			synchronized (System.out) {
				System.out.print(buf.toString());
				System.out.flush();
			}
			return;
		}
		if (maxLogSize > 0 && file.length() >= maxLogSize)
			roll();
		Writer out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
			out.write(buf.toString());
		} catch (IOException e) {
			System.err.println("FROMLOGSYS: cannot write to " + file + ": " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					System.err.println("FROMLOGSYS: cannot close " + file + ": " + e);
				}
			}
		}
	}

	/**
	 * True when the log file holds anything.
	 */
	public boolean isNonEmpty() {
		File f = file;
		return f != null && f.length() > 0;
	}

	/**
	 * Rolls the file over when logrotate is on and it is not empty.
	 */
	public synchronized void rotateLog() {
		if (logRotate && isNonEmpty())
			roll();
	}

	private void roll() {
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		File target = new File(file.getPath() + "." + stamp);
		for (int i = 1; target.exists(); i++)
			target = new File(file.getPath() + "." + stamp + "_" + i);
		if (!file.renameTo(target))
			System.err.println("FROMLOGSYS: cannot roll " + file + " over to " + target);
	}
}
