package com.obbenor.woodstock.util.frame.log.base;

import com.obbenor.woodstock.util.frame.log.Logger;

import java.util.Map;
import java.util.Properties;

/**
 * Builds and configures the loggers of LogService from the logService property set.
 */
public interface ISCILogConfig {

	ISCILogLevelMap getLogLevelMap();

	/**
	 * Creates one logger per "&lt;name&gt;.logfilename" key into loggers and returns the name of
	 * the default logger.
	 */
	String doConfigure(Properties propertiesToConfigure, Map<String, Logger> loggers);

	/**
	 * @return the logger configured by the keys "&lt;prefix&gt;.*", or null when there is no
	 *         "&lt;prefix&gt;.logfilename"
	 */
	Logger setupLogger(Properties props, String prefix);

	Logger newLogger(String prefix, String logFile, String loglevel, int maxLogFileSize, boolean shouldLogRotate);
}
