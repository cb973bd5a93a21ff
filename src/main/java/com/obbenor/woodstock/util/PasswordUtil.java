package com.obbenor.woodstock.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salts and hashes user passwords. A stored password is the Base64 PBKDF2WithHmacSHA256 key (256
 * bits, ITERATIONS rounds) of the UTF-8 password with the salt; the salt is stored Base64 encoded
 * beside it.
 */
public class PasswordUtil {

	private static final int SALT_LENGTH = 16;

	private static final int ITERATIONS = 600000;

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
	 * Hashes a password with a salt; a null or empty salt hashes with a salt of zeros.
	 */
	public static String hashPassword(String password, byte[] salt) {
		try {
			SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), (salt == null || salt.length == 0) ? new byte[SALT_LENGTH] : salt, ITERATIONS, 256);
			return Base64.getEncoder().encodeToString(f.generateSecret(spec).getEncoded());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Hashes a password with a stored (encoded) salt; a null or empty salt hashes with a salt of
	 * zeros.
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
