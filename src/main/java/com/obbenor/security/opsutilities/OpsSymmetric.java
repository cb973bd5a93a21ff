package com.obbenor.security.opsutilities;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The symmetric key that carries the system passphrase from PassPhrase to the ops server: AES-256
 * in GCM mode, a fresh 12-byte IV for each message.
 */
public class OpsSymmetric {

	private static final SecureRandom random = new SecureRandom();

	/**
	 * A new random 256-bit AES key.
	 */
	public static byte[] generateKey() {
		byte[] key = new byte[32];
		random.nextBytes(key);
		return key;
	}

	/**
	 * A new random IV.
	 */
	public static byte[] generateIV() {
		byte[] iv = new byte[12];
		random.nextBytes(iv);
		return iv;
	}

	/**
	 * Encrypts the data with the key and IV.
	 */
	public static byte[] doSymmetric(byte[] key, byte[] iv, byte[] data) throws Exception {
		return run(Cipher.ENCRYPT_MODE, key, iv, data);
	}

	/**
	 * Decrypts what doSymmetric made with the same key and IV.
	 *
	 * @throws javax.crypto.AEADBadTagException when key or IV is not the one used
	 */
	public static byte[] getDecrypted(byte[] key, byte[] iv, byte[] data) throws Exception {
		return run(Cipher.DECRYPT_MODE, key, iv, data);
	}

	private static byte[] run(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return c.doFinal(data);
	}
}
