package com.obbenor.security.opsutilities;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Obscures a password kept in a properties file (enc_pass) so that it is not stored as plain
 * text; no secret is needed to read it back. Values that need protection are encrypted under the
 * system passphrase with DBPasswords instead.
 */
public class WPasswords {

	/**
	 * The obscured form of the password (Base64 of its UTF-8 bytes).
	 */
	public static String encrypt(String pass) {
		if (pass == null)
			return null;
		return Base64.getEncoder().encodeToString(pass.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The password of an obscured form made by encrypt.
	 *
	 * @return null when the value is not such a form
	 */
	public static String decrypt(String obscured) {
		if (obscured == null)
			return null;
		try {
			return new String(Base64.getDecoder().decode(obscured.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
