package com.obbenor.woodstock.util.frame.log.base;

import com.obbenor.woodstock.util.frame.log.LogLevel;

/**
 * Maps the level names written in the logService properties (and given to Logger.logLevel) to
 * log levels.
 */
public interface ISCILogLevelMap {

	/**
	 * @return the level of that name, or null for a name that is not a level
	 */
	LogLevel getLogLevel(String name);
}
