// Stand-in for com.pelmevel.yfc.log.YFCLogUtil (not served by any registry): whether verbose
// logging is on, which here is the debug setting of the program's default logger.
package com.pelmevel.yfc.log;

import com.obbenor.woodstock.util.frame.log.LogService;

public class YFCLogUtil {

	public static boolean isVerboseEnabled() {
		return LogService.out != null && LogService.out.debug;
	}
}
