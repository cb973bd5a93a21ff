package com.obbenor.woodstock.util.frame.log;

import com.obbenor.woodstock.translator.externalinterfaces.ILogger;
import com.obbenor.woodstock.util.frame.Manager;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * A named logger of LogService. It writes each message of its level or above through write(),
 * which a subclass sends to its output (ServerLog to a file, SystemLog to System.out).
 * Messages given as scope, subsystem and name are rendered through LogMessageRenderer from the
 * logCodes and logMessageCodes property sets.
 * <p>
 * Keys read by configure from the logService set, for a logger named &lt;name&gt;:
 * &lt;name&gt;.loglevel (a LogLevel name, INFO when not set), &lt;name&gt;.maxlogsize (bytes at
 * which the file rolls over, none when not above 0), &lt;name&gt;.logrotate (true: roll over at
 * midnight), &lt;name&gt;.debugfilter (comma-separated class-name prefixes: only their debug
 * output is written), &lt;name&gt;.displayname, &lt;name&gt;.sysoutlog (the file that takes this
 * process's standard output), and log_directory (the folder of relative file names).
 */
public abstract class Logger implements ILogger {

	public static final LogLevel LOG_ALL = LogLevel.ALL;
	public static final LogLevel LOG_DEBUG = LogLevel.DEBUG;
	public static final LogLevel LOG_ERROR = LogLevel.ERROR;

	private static final String LOG_PACKAGE = Logger.class.getPackage().getName();

	/**
	 * True while the level lets debug messages through; callers test it before building one.
	 */
	public boolean debug = false;
	protected LogLevel msgDetail = LogLevel.INFO;
	protected String name = null;
	protected String displayName = null;
	protected String logDirectory = null;
	protected String sysoutLog = null;
	protected int maxLogSize = -1;
	protected boolean logRotate = false;
	private String[] debugClasses = null;
	private final LogMessageRenderer renderer = new LogMessageRenderer();

	public abstract void open(String file);

	public abstract String getFilename();

	/**
	 * @return LoggerData of each file of this logger, oldest first, or null when it has none
	 */
	public abstract Vector getLoggerData();

	public abstract void close();

	/**
	 * Writes one message; prefix is the level name, t (may be null) is written after it.
	 */
	public abstract void write(String prefix, String text, Throwable t);

	/**
	 * Reads the keys "&lt;prefix&gt;.*" described above; prefix becomes the logger's name.
	 */
	public void configure(Properties props, String prefix) {
		name = prefix;
		logDirectory = value(props, "log_directory");
		String level = value(props, prefix + ".loglevel");
		if (level != null)
			logLevel(level);
		String size = value(props, prefix + ".maxlogsize");
		if (size != null) {
			try {
				setMaxLogSize(Integer.parseInt(size));
			} catch (NumberFormatException e) {
				System.err.println("FROMLOGSYS: " + prefix + ".maxlogsize is not a number: " + size);
			}
		}
		setLogRotate(Boolean.valueOf(value(props, prefix + ".logrotate")).booleanValue());
		displayName = value(props, prefix + ".displayname");
		sysoutLog = value(props, prefix + ".sysoutlog");
		String filter = value(props, prefix + ".debugfilter");
		if (filter != null && filter.length() > 0) {
			List<String> classes = new ArrayList<String>();
			for (String c : filter.split(",")) {
				if (c.trim().length() > 0)
					classes.add(c.trim());
			}
			debugClasses = classes.isEmpty() ? null : classes.toArray(new String[classes.size()]);
		}
	}

	private static String value(Properties props, String key) {
		if (props == null)
			return null;
		String v = props.getProperty(key);
		return v == null ? null : v.trim();
	}

	/**
	 * The folder of relative file names: log_directory of the properties given to configure,
	 * else of the logService set; null when neither has one.
	 */
	protected String getLogDirectory() {
		if (logDirectory != null)
			return logDirectory;
		return Manager.getProperty("logService", "log_directory", true);
	}

	/**
	 * The file named by file, a relative name taken in the log folder.
	 */
	protected File resolve(String file) {
		File f = new File(file.trim());
		if (!f.isAbsolute()) {
			String dir = getLogDirectory();
			if (dir != null)
				f = new File(dir, file.trim());
		}
		return f.getAbsoluteFile();
	}

	/**
	 * True when debug filtering is on, i.e. only the debug output of the classes named in
	 * &lt;name&gt;.debugfilter is written.
	 */
	public boolean getDebugFilter() {
		return debugClasses != null;
	}

	/**
	 * True while the level lets debug messages through (the translator's test before tracing).
	 */
	public boolean isDebug() {
		return debug;
	}

	public String getDisplayName() {
		if (displayName != null)
			return displayName;
		if (name != null)
			return name;
		return getFilename();
	}

	/**
	 * @return the file that takes this process's standard output (&lt;name&gt;.sysoutlog), or null
	 */
	public String getSysoutLog() {
		return sysoutLog == null ? null : resolve(sysoutLog).getPath();
	}

	/**
	 * @return the time the standard output file was last written, or null when there is none
	 */
	public String getSysoutLogTime() {
		String file = getSysoutLog();
		if (file == null || !new File(file).exists())
			return null;
		return new Timestamp(new File(file).lastModified()).toString();
	}

	public void setMaxLogSize(int size) {
		maxLogSize = size;
	}

	public int getMaxLogSize() {
		return maxLogSize;
	}

	public void setLogRotate(boolean rotate) {
		logRotate = rotate;
	}

	public void logLevel(LogLevel level) {
		if (level == null)
			return;
		msgDetail = level;
		debug = logOn(LogLevel.DEBUG);
	}

	/**
	 * A name that is not a level leaves the level as it is.
	 */
	public void logLevel(String level) {
		LogLevel l = LogService.getLogLevelMap().getLogLevel(level);
		if (l == null) {
			System.err.println("FROMLOGSYS: unknown log level " + level + ", level stays " + msgDetail);
			return;
		}
		logLevel(l);
	}

	public String getLogLevel() {
		return msgDetail.name();
	}

	/**
	 * True when a message of that level is written.
	 */
	public boolean logOn(LogLevel level) {
		return level != LogLevel.NONE && level.compareTo(msgDetail) >= 0;
	}

	/**
	 * The message of scope.subsystem.name: its code from logCodes, the key, and the text from
	 * logMessageCodes filled with params. A key with no text keeps the params after it.
	 */
	public String getlogMessage(String scope, String subsys, String name, Object[] params) {
		LogMessage msg = new LogMessage(scope, subsys, name, params);
		String key = msg.getKey();
		String text;
		try {
			text = renderer.getErrorMessage(key);
		} catch (Exception e) {
			text = key;
		}
		StringBuffer sb = new StringBuffer();
		String code = renderer.getErrorCode(key);
		if (code != null)
			sb.append(code).append(' ');
		sb.append(key);
		if (!key.equals(text)) {
			sb.append(' ');
			try {
				sb.append(renderer.getFormattedMessage(text, msg.getParams()));
			} catch (IllegalArgumentException e) {
				sb.append(text);
			}
		} else if (msg.getParams() != null) {
			sb.append(' ').append(Arrays.asList(msg.getParams()));
		}
		return sb.toString();
	}

	public String getlogMessageStr(String scope, String subsys, String name) {
		return getlogMessage(scope, subsys, name, null);
	}

	private void logAt(LogLevel level, String text, Throwable t) {
		if (logOn(level))
			write(level.name(), text, t);
	}

	private void logAt(LogLevel level, String scope, String subsys, String name, Object[] params, Throwable t) {
		if (logOn(level))
			write(level.name(), getlogMessage(scope, subsys, name, params), t);
	}

	/**
	 * With a debug filter, only a caller whose class starts with one of its prefixes gets
	 * through.
	 */
	private boolean debugOn() {
		if (!logOn(LogLevel.DEBUG))
			return false;
		if (debugClasses == null)
			return true;
		for (StackTraceElement e : new Throwable().getStackTrace()) {
			String c = e.getClassName();
			int dot = c.lastIndexOf('.');
			if (dot > 0 && c.substring(0, dot).equals(LOG_PACKAGE))
				continue;
			for (String prefix : debugClasses) {
				if (c.startsWith(prefix))
					return true;
			}
			return false;
		}
		return false;
	}

	public void log(String msg) {
		logAt(LogLevel.INFO, msg, null);
	}

	public void log(String scope, String subsys, String name) {
		logAt(LogLevel.INFO, scope, subsys, name, null, null);
	}

	public void log(String scope, String subsys, String name, Object[] params) {
		logAt(LogLevel.INFO, scope, subsys, name, params, null);
	}

	public void logInfo(String msg) {
		logAt(LogLevel.INFO, msg, null);
	}

	public void logDebug(String msg) {
		if (debugOn())
			write(LogLevel.DEBUG.name(), msg, null);
	}

	public void logDebug(String msg, Throwable t) {
		if (debugOn())
			write(LogLevel.DEBUG.name(), msg, t);
	}

	public void logDebug(String scope, String subsys, String name) {
		if (debugOn())
			write(LogLevel.DEBUG.name(), getlogMessage(scope, subsys, name, null), null);
	}

	public void logDebug(String scope, String subsys, String name, Object[] params) {
		if (debugOn())
			write(LogLevel.DEBUG.name(), getlogMessage(scope, subsys, name, params), null);
	}

	public void logTiming(String msg) {
		logAt(LogLevel.TIMING, msg, null);
	}

	public void logTiming(String scope, String subsys, String name) {
		logAt(LogLevel.TIMING, scope, subsys, name, null, null);
	}

	public void logTiming(String scope, String subsys, String name, Object[] params) {
		logAt(LogLevel.TIMING, scope, subsys, name, params, null);
	}

	public void logWarn(String msg) {
		logAt(LogLevel.WARN, msg, null);
	}

	public void logWarn(String scope, String subsys, String name) {
		logAt(LogLevel.WARN, scope, subsys, name, null, null);
	}

	public void logWarn(String scope, String subsys, String name, Object[] params) {
		logAt(LogLevel.WARN, scope, subsys, name, params, null);
	}

	public void logError(String msg) {
		logAt(LogLevel.ERROR, msg, null);
	}

	public void logError(String scope, String subsys, String name) {
		logAt(LogLevel.ERROR, scope, subsys, name, null, null);
	}

	public void logError(String scope, String subsys, String name, Object[] params) {
		logAt(LogLevel.ERROR, scope, subsys, name, params, null);
	}

	public void logCritical(String msg) {
		logAt(LogLevel.CRITICAL, msg, null);
	}

	public void logCritical(String scope, String subsys, String name) {
		logAt(LogLevel.CRITICAL, scope, subsys, name, null, null);
	}

	public void logCritical(String scope, String subsys, String name, Object[] params) {
		logAt(LogLevel.CRITICAL, scope, subsys, name, params, null);
	}

	/**
	 * Exceptions are written at level ERROR with their stack trace.
	 */
	public void logException(Throwable t) {
		logAt(LogLevel.ERROR, "", t);
	}

	public void logException(String msg, Throwable t) {
		logAt(LogLevel.ERROR, msg, t);
	}

	public void logException(String scope, String subsys, String name, Throwable t) {
		logAt(LogLevel.ERROR, scope, subsys, name, null, t);
	}

	public void logException(String scope, String subsys, String name, Object[] params, Throwable t) {
		logAt(LogLevel.ERROR, scope, subsys, name, params, t);
	}
}
