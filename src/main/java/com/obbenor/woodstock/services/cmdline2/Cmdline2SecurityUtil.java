package com.obbenor.woodstock.services.cmdline2;

import com.obbenor.security.opsutilities.WPasswords;

/**
 * Password handling of the command-line-2 server set-up.
 */
public class Cmdline2SecurityUtil {

	private Cmdline2SecurityUtil() {
	}

	/**
	 * Encrypts a password for the command-line-2 property files, the way the system encrypts
	 * the passwords it keeps in files (WPasswords).
	 *
	 * @param ssPassword the plain password
	 * @param ssNISTMode the NIST compliance mode of the system ("on" or "off"), under which the
	 *                   system's encryption runs
	 * @return the encrypted password, without the "CRYPTED:" prefix
	 */
	public static String encryptPassword(String ssPassword, String ssNISTMode) {
		try {
			return WPasswords.encrypt(ssPassword);
		} catch (Exception e) {
			throw new SecurityException("Cmdline2SecurityUtil.encryptPassword: cannot encrypt the password (NIST mode " + ssNISTMode + "): " + e.getMessage(), e);
		}
	}
}
