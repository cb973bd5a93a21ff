/*
 * Declares the logging calls open to callers: one method per severity or channel taking a string,
 * some also taking a throwable or a LogMessage, plus getting and setting the threshold as a log4j
 * Level.
 */
package com.obbenor.woodstock.util.frame.log.base;

import com.obbenor.woodstock.util.frame.log.LogMessage;

import org.apache.log4j.Level;

public interface ISCILogger {

	void verbose(String message);

	void debug(String message);

	void sqldebug(String message);

	void timer(String message);

	void info(String message);

	void warn(String message);

	void error(String message);

	/**
	 * Takes just the exception, with no separate message text.
	 */
	void error(Exception exception);

	void fatal(Object message, Throwable t);

	void error(Object message, Throwable t);

	void commtrace(String message);

	void setLevel(Level level);

	Level getLevel();

	void forceLog(String message);

	void debug(Object message, Throwable t);

	void fatal(Object message);

	void errorLogMessage(LogMessage logMessage);

	/**
	 * This is the only LogMessage form that also takes a throwable.
	 */
	void errorLogMessage(LogMessage logMessage, Throwable t);

	void fatalLogMessage(LogMessage logMessage);

	void timerLogMessage(LogMessage logMessage);

	void debugLogMessage(LogMessage logMessage);

	void warnLogMessage(LogMessage logMessage);

	void commTraceLogMessage(LogMessage logMessage);

	void infoLogMessage(LogMessage logMessage);

	void forceLogMessage(LogMessage logMessage);
}
