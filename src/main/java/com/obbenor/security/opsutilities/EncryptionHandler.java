package com.obbenor.security.opsutilities;

import com.obbenor.woodstock.util.frame.Manager;

/**
 * Decrypts a password written in a configuration file in its encrypted form, by the property
 * encrypter that the security property set names.
 */
public class EncryptionHandler {

	private static final String[] PREFIXES = { "ENCRYPTED:", "OBSCURED:", "encrypted:" };

	public EncryptionHandler() {
	}

	/**
	 * True when the value carries one of the encrypted forms' prefixes.
	 */
	public boolean shouldDecrypt(String value) {
		return prefixOf(value) != null;
	}

	/**
	 * The plain text of an encrypted value: "OBSCURED:" and "ENCRYPTED:" values reach the
	 * encrypter with their prefix, an "encrypted:" value as it is, any other as "encrypted:" text.
	 */
	public String decrypt(String value) {
		if (value == null)
			return null;
		return Manager.getDecryptedProperty("encrypted:".equals(prefixOf(value)) ? value : "encrypted:" + value);
	}

	private static String prefixOf(String value) {
		for (int i = 0; value != null && i < PREFIXES.length; i++) {
			if (value.startsWith(PREFIXES[i]))
				return PREFIXES[i];
		}
		return null;
	}
}
