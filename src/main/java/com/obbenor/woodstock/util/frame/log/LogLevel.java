package com.obbenor.woodstock.util.frame.log;

/**
 * Levels of a Logger, from the most detailed to none. A logger set to a level writes the
 * messages of that level and of every level after it; NONE writes nothing.
 */
public enum LogLevel {
	ALL,
	DEBUG,
	COMMTRACE,
	TIMING,
	INFO,
	WARN,
	ERROR,
	CRITICAL,
	NONE
}
