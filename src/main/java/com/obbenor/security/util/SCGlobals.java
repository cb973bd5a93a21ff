package com.obbenor.security.util;

import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

/**
 * Globals of the security classes: the security log.
 */
public class SCGlobals {
	/** The security log ("SecurityLogger" of the logService set). */
	public static Logger out = LogService.getLogger("SecurityLogger");

	private SCGlobals() {
	}
}
