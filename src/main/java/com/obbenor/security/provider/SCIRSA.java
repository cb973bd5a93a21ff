package com.obbenor.security.provider;

import com.obbenor.security.control.SCIKeyReference;

import java.security.Signature;

import javax.crypto.Cipher;

/**
 * RSA encryption (OAEP with SHA-256) and SHA-256 signatures with the keys of a key reference.
 */
public class SCIRSA {

	private static final String CIPHER = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
	private static final String SIGNATURE = "SHA256withRSA";

	/**
	 * Encrypts the data with the reference's public key.
	 */
	public static byte[] encrypt(byte[] data, SCIKeyReference key) throws Exception {
		Cipher c = Cipher.getInstance(CIPHER);
		c.init(Cipher.ENCRYPT_MODE, key.getPublicKey());
		return c.doFinal(data);
	}

	/**
	 * Decrypts the data with the reference's private key.
	 */
	public static byte[] decrypt(byte[] data, SCIKeyReference key) throws Exception {
		Cipher c = Cipher.getInstance(CIPHER);
		c.init(Cipher.DECRYPT_MODE, key.getPrivateKey());
		return c.doFinal(data);
	}

	/**
	 * True when sig is the SHA-256 RSA signature of the data by the reference's key pair.
	 */
	public static boolean verify(byte[] data, byte[] sig, SCIKeyReference key) throws Exception {
		Signature s = Signature.getInstance(SIGNATURE);
		s.initVerify(key.getPublicKey());
		s.update(data);
		return s.verify(sig);
	}
}
