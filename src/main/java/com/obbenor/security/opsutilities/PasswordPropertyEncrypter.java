package com.obbenor.security.opsutilities;

import com.obbenor.woodstock.util.frame.SCIPropertyEncrypter;

/**
 * The property encrypter that security.properties names (propertyEncrypter), through which
 * Manager.getDecryptedProperty reads a value written "encrypted:&lt;text&gt;": an "OBSCURED:" text
 * is unobscured by WPasswords, any other text ("ENCRYPTED:" or not) is decrypted by DBPasswords
 * under the system passphrase.
 */
public class PasswordPropertyEncrypter implements SCIPropertyEncrypter {

	private static final String ENCRYPTED = "ENCRYPTED:";
	private static final String OBSCURED = "OBSCURED:";

	/** The text to write after "encrypted:": DBPasswords' encryption under the system passphrase. */
	public String encrypt(String sValue) throws Exception {
		return DBPasswords.encrypt(sValue);
	}

	public String decrypt(String sValue) throws Exception {
		if (sValue.startsWith(OBSCURED))
			return WPasswords.decrypt(sValue.substring(OBSCURED.length()));
		return DBPasswords.decrypt(sValue.startsWith(ENCRYPTED) ? sValue.substring(ENCRYPTED.length()) : sValue);
	}
}
