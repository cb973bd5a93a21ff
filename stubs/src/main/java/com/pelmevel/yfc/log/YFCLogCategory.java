// Stand-in for com.pelmevel.yfc.log.YFCLogCategory (not served by any registry): a log category
// that writes through the program's own LogService.
package com.pelmevel.yfc.log;

import com.obbenor.woodstock.util.frame.log.LogService;

public class YFCLogCategory {

	private final String name;

	private YFCLogCategory(String name) {
		this.name = name;
	}

	public static YFCLogCategory instance(Class c) {
		return new YFCLogCategory(c.getName());
	}

	public void debug(String msg) {
		if (LogService.out.debug) {
			LogService.out.logDebug("[" + name + "]" + msg);
		}
	}

	public void info(String msg) {
		LogService.out.logInfo("[" + name + "]" + msg);
	}

	public void warn(String msg) {
		LogService.out.logWarn("[" + name + "]" + msg);
	}

	public void warn(String msg, Throwable t) {
		LogService.out.logException("[" + name + "]" + msg, t);
	}

	public void error(String msg) {
		LogService.out.logError("[" + name + "]" + msg);
	}

	private static final ThreadLocal<java.util.Map<String, Long>> TIMERS = new ThreadLocal<java.util.Map<String, Long>>() {
		protected java.util.Map<String, Long> initialValue() {
			return new java.util.HashMap<String, Long>();
		}
	};

	public void verbose(String msg) {
		debug(msg);
	}

	/**
	 * Starts timing a named piece of work on this thread.
	 */
	public void beginTimer(String timer) {
		TIMERS.get().put(timer, Long.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Ends timing a named piece of work and logs how long it took (debug).
	 */
	public void endTimer(String timer) {
		Long start = TIMERS.get().remove(timer);
		if (start != null)
			debug(" " + timer + " took " + (System.currentTimeMillis() - start.longValue()) + " ms");
	}
}
