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
}
