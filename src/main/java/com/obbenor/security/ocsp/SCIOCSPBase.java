package com.obbenor.security.ocsp;

import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

/**
 * Shared base of the OCSP classes: logging to the security log and hex dumps of encoded data.
 */
public abstract class SCIOCSPBase {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	protected Logger getLogger() {
		return LogService.getLogger("SecurityLogger");
	}

	protected void logDebug(String msg) {
		Logger l = getLogger();
		if (l != null && l.debug) {
			l.logDebug(msg);
		}
	}

	protected void logError(String msg) {
		Logger l = getLogger();
		if (l != null) {
			l.logError(msg);
		}
	}

	protected void logException(String msg, Throwable t) {
		Logger l = getLogger();
		if (l != null) {
			l.logException(msg, t);
		}
	}

	/**
	 * Hex dump of the bytes, 16 to a line; "null" for null.
	 */
	public static String hexDump(byte[] b) {
		if (b == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(b.length * 3);
		for (int i = 0; i < b.length; i++) {
			if (i > 0) {
				sb.append(i % 16 == 0 ? "\r\n" : " ");
			}
			sb.append(HEX[(b[i] >> 4) & 0xF]).append(HEX[b[i] & 0xF]);
		}
		return sb.toString();
	}
}
