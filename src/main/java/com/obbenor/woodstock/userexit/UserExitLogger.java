package com.obbenor.woodstock.userexit;

import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

/**
 * The logger of the user exit framework: UserExitLogger of the logService set, or the default
 * logger when that is not set up.
 */
public class UserExitLogger {

	private static final String LOGID = "UserExitLogger";

	public static Logger getLogger() {
		Logger l = LogService.isLogger(LOGID) ? LogService.getLogger(LOGID) : null;
		return l != null ? l : LogService.defaultLogger();
	}
}
