package com.obbenor.security.opsutilities;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Passwords stored encrypted under the system passphrase (database passwords written
 * "ENCRYPTED:&lt;value&gt;", stored passwords of services and transports): Base64 of a 16-byte
 * salt, a 12-byte IV and the AES-GCM encryption under a key drawn from the passphrase with
 * PBKDF2 (SHA-256).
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
		String root = rootPassphrase();
		return root == null ? null : encrypt(pass, root);
	}

	/**
	 * Decrypts under the system passphrase set in PrivateKeyInfo.
	 *
	 * @return null when it is not set or does not open the value (logged)
	 */
	public static String decrypt(String pass) {
		String root = rootPassphrase();
		return root == null ? null : decrypt(pass, root);
	}

	/**
	 * Encrypts under the passphrase given.
	 *
	 * @return null when encryption fails (logged)
	 */
	public static String encrypt(String pass, String passphrase) {
		if (pass == null)
			return null;
		try {
			byte[] salt = new byte[16];
			byte[] iv = new byte[12];
			random.nextBytes(salt);
			random.nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, key(passphrase, salt), new GCMParameterSpec(128, iv));
			byte[] ct = c.doFinal(pass.getBytes(StandardCharsets.UTF_8));
			return encodeToString(ByteBuffer.allocate(salt.length + iv.length + ct.length).put(salt).put(iv).put(ct).array());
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
		if (pass == null)
			return null;
		try {
			ByteBuffer in = ByteBuffer.wrap(decodeToBytes(pass));
			byte[] salt = new byte[16];
			byte[] iv = new byte[12];
			in.get(salt).get(iv);
			byte[] ct = new byte[in.remaining()];
			in.get(ct);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.DECRYPT_MODE, key(passphrase, salt), new GCMParameterSpec(128, iv));
			return new String(c.doFinal(ct), StandardCharsets.UTF_8);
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

	private static String rootPassphrase() {
		byte[] root = PrivateKeyInfo.getRootPassphrase();
		if (root == null) {
			LogService.logError("[DBPasswords] the system passphrase is not set");
			return null;
		}
		return new String(root, StandardCharsets.ISO_8859_1);
	}

	private static SecretKeySpec key(String passphrase, byte[] salt) throws Exception {
		SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		return new SecretKeySpec(f.generateSecret(new PBEKeySpec(passphrase.toCharArray(), salt, 10000, 256)).getEncoded(), "AES");
	}
}
