package com.obbenor.woodstock.translator.externalinterfaces;

/**
 * A logger of the host program as the translator sees it: the translator's LogService fetches the
 * host's "txlogger" and "txtracelogger" by name and writes through this interface.
 */
public interface ILogger {

	boolean isDebug();

	void log(String msg);

	void log(String scope, String subsys, String name, Object[] params);

	void logDebug(String msg);

	void logDebug(String scope, String subsys, String name, Object[] params);

	void logWarn(String msg);

	void logWarn(String scope, String subsys, String name, Object[] params);

	void logError(String msg);

	void logError(String scope, String subsys, String name, Object[] params);

	void logTiming(String msg);

	void logException(String msg, Throwable t);

	void logException(String scope, String subsys, String name, Object[] params, Throwable t);
}
