package com.obbenor.security.nist;

import com.obbenor.woodstock.util.frame.Manager;

/**
 * The NIST SP800-131A compliance mode of the system, from the security property
 * "nistComplianceMode": off (1), transition (2) or strict (3); off when not set.
 */
public class SCISecurityMode {
	public static final int MODE_OFF = 1;
	public static final int MODE_TRANSITION = 2;
	public static final int MODE_STRICT = 3;

	/** The mode read when the class is loaded. */
	public static final int SECURITY_MODE = readMode();

	private SCISecurityMode() {
	}

	private static int readMode() {
		String mode = Manager.getProperty("security", "nistComplianceMode");
		if ("strict".equalsIgnoreCase(mode)) {
			return MODE_STRICT;
		}
		if ("transition".equalsIgnoreCase(mode)) {
			return MODE_TRANSITION;
		}
		return MODE_OFF;
	}

	public static boolean isNistOff() {
		return SECURITY_MODE == MODE_OFF;
	}

	public static boolean isNistStrict() {
		return SECURITY_MODE == MODE_STRICT;
	}
}
