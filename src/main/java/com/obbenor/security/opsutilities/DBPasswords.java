package com.obbenor.security.opsutilities;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.provider.SCIPBEWrapper;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Passwords stored encrypted under the system passphrase (database passwords written
 * "ENCRYPTED:&lt;value&gt;", stored passwords of services and transports): Base64 of the
 * SCIPBEWrapper encoding (algorithm 101, an 8-byte salt), the form ChangeSystemPassphrase reads
 * and writes. A passphrase given as text counts as its UTF-8 bytes.
 */
public class DBPasswords {

	private static final String ENCRYPTED = "ENCRYPTED:";
	private static final String OBSCURED = "OBSCURED:";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Encrypts under the system passphrase set in PrivateKeyInfo.
	 *
	 * @return null when it is not set or encryption fails (logged)
	 */
	public static String encrypt(String pass) {
		byte[] root = rootPassphrase();
		return root == null ? null : encrypt(pass, root);
	}

	/**
	 * Decrypts under the system passphrase set in PrivateKeyInfo.
	 *
	 * @return null when it is not set or does not open the value (logged)
	 */
	public static String decrypt(String pass) {
		byte[] root = rootPassphrase();
		return root == null ? null : decrypt(pass, root);
	}

	/**
	 * Encrypts under the passphrase given.
	 *
	 * @return null when encryption fails (logged)
	 */
	public static String encrypt(String pass, String passphrase) {
		return passphrase == null ? null : encrypt(pass, passphrase.getBytes(StandardCharsets.UTF_8));
	}

	private static String encrypt(String pass, byte[] passphrase) {
		if (pass == null)
			return null;
		try {
			byte[] salt = new byte[8];
			random.nextBytes(salt);
			return encodeToString(new SCIPBEWrapper().encrypt(SCIPBEWrapper.PBE_AES256_SHA256, passphrase, salt, pass.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			LogService.logException("[DBPasswords] encrypt", e);
			return null;
		}
	}

	/**
	 * Decrypts what encrypt made under the passphrase given.
	 *
	 * @return null when the passphrase does not open the value or it is no such value (logged)
	 */
	public static String decrypt(String pass, String passphrase) {
		return passphrase == null ? null : decrypt(pass, passphrase.getBytes(StandardCharsets.UTF_8));
	}

	private static String decrypt(String pass, byte[] passphrase) {
		if (pass == null)
			return null;
		try {
			return new String(new SCIPBEWrapper(decodeToBytes(pass)).decrypt(passphrase), StandardCharsets.UTF_8);
		} catch (Exception e) {
			LogService.logError("[DBPasswords] the value cannot be decrypted with this passphrase: " + e);
			return null;
		}
	}

	/**
	 * A password with its prefix: "ENCRYPTED:" values are decrypted under the system passphrase,
	 * "OBSCURED:" ones read back with WPasswords; any other value is returned as it is.
	 */
	public static String defaultHandlerDecrypt(String pass) {
		if (pass == null)
			return null;
		if (pass.startsWith(ENCRYPTED))
			return decrypt(pass.substring(ENCRYPTED.length()));
		if (pass.startsWith(OBSCURED))
			return WPasswords.decrypt(pass.substring(OBSCURED.length()));
		return pass;
	}

	public static String encodeToString(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	public static byte[] decodeToBytes(String s) {
		return Base64.getDecoder().decode(s.trim());
	}

	private static byte[] rootPassphrase() {
		byte[] root = PrivateKeyInfo.getRootPassphrase();
		if (root == null) {
			LogService.logError("[DBPasswords] the system passphrase is not set");
		}
		return root;
	}
}
