package com.obbenor.woodstock.util.frame.log.base;

import com.obbenor.woodstock.util.frame.log.LogLevel;

/**
 * Level names are the names of LogLevel, in any case and with surrounding white space ignored,
 * e.g. "debug" and " DEBUG" both give LogLevel.DEBUG.
 */
public class SCILogBaseLevelMap implements ISCILogLevelMap {

	public LogLevel getLogLevel(String name) {
		if (name == null)
			return null;
		String upper = name.trim().toUpperCase(java.util.Locale.ENGLISH);
		for (LogLevel level : LogLevel.values()) {
			if (level.name().equals(upper))
				return level;
		}
		return null;
	}
}
