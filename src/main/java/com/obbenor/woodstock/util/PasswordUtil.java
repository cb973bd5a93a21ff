package com.obbenor.woodstock.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Salts and hashes user passwords. A stored password is the Base64 SHA-256 digest of the salt
 * followed by the UTF-8 password; the salt is stored Base64 encoded beside it.
 */
public class PasswordUtil {

	private static final int SALT_LENGTH = 16;

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A new random salt.
	 */
	public static byte[] getSalt() {
		byte[] salt = new byte[SALT_LENGTH];
		RANDOM.nextBytes(salt);
		return salt;
	}

	/**
	 * The salt in the form that is stored.
	 */
	public static String getEncodedSalt(byte[] salt) {
		return Base64.getEncoder().encodeToString(salt);
	}

	/**
	 * Hashes a password with a salt.
	 */
	public static String hashPassword(String password, byte[] salt) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			if (salt != null) {
				md.update(salt);
			}
			md.update(password.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(md.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Hashes a password with a stored (encoded) salt; a null or empty salt hashes without one.
	 */
	public static String hashPassword(String password, String encodedSalt) {
		byte[] salt = (encodedSalt == null || encodedSalt.length() == 0) ? null : Base64.getDecoder().decode(encodedSalt);
		return hashPassword(password, salt);
	}

	/**
	 * Whether a clear password hashed with the stored salt gives the stored hash.
	 */
	public static boolean passwordsMatch(String password, String storedHash, String encodedSalt) {
		if (password == null || storedHash == null) {
			return false;
		}
		return MessageDigest.isEqual(hashPassword(password, encodedSalt).getBytes(StandardCharsets.UTF_8), storedHash.getBytes(StandardCharsets.UTF_8));
	}
}
