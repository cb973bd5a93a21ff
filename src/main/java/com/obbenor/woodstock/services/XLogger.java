package com.obbenor.woodstock.services;

import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

/**
 * The log of one service: each line carries the class and the service name and goes to the
 * logger named by the key (logService), or to the default logger when there is no such logger.
 */
public class XLogger {

	private final String prefix;
	private final String key;

	public XLogger(String className, String serviceName) {
		this(className, serviceName, null);
	}

	public XLogger(String className, String serviceName, String key) {
		this.prefix = "[" + className + (serviceName == null ? "" : ":" + serviceName) + "] ";
		this.key = key;
	}

	private Logger logger() {
		if (key != null && LogService.isLogger(key)) {
			return LogService.getLogger(key);
		}
		return LogService.defaultLogger();
	}

	public void log(String msg) {
		logger().log(prefix + msg);
	}

	public void logDebug(String msg) {
		logger().logDebug(prefix + msg);
	}

	public void logWarn(String msg) {
		logger().logWarn(prefix + msg);
	}

	public void logError(String msg) {
		logger().logError(prefix + msg);
	}

	public void logException(String msg, Throwable t) {
		logger().logException(prefix + msg, t);
	}
}
