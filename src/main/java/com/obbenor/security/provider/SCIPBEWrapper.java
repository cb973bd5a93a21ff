package com.obbenor.security.provider;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption of a secret under a passphrase. The encoded form is one byte naming
 * the algorithm, one byte of salt length, the salt, then the cipher text. Algorithm 101:
 * PBKDF2WithHmacSHA256 (10000 rounds) gives the AES-256 key and the IV for AES/CBC/PKCS5Padding;
 * a wrong passphrase mostly ends in BadPaddingException.
 */
public class SCIPBEWrapper {
	public static final int PBE_AES256_SHA256 = 101;
	private static final int ROUNDS = 10000;

	private byte[] m_bEncoded = null;

	/** A wrapper for encrypting. */
	public SCIPBEWrapper() {
	}

	/** A wrapper holding an encoded encrypted value, for decrypting. */
	public SCIPBEWrapper(byte[] bEncoded) {
		m_bEncoded = bEncoded;
	}

	/**
	 * Encrypts bData under the passphrase and salt.
	 *
	 * @return the encoded form
	 */
	public byte[] encrypt(int iAlgorithm, byte[] bPassphrase, byte[] bSalt, byte[] bData) throws GeneralSecurityException {
		if (iAlgorithm != PBE_AES256_SHA256) {
			throw new NoSuchAlgorithmException("PBE algorithm " + iAlgorithm);
		}
		byte[] ct = cipher(Cipher.ENCRYPT_MODE, bPassphrase, bSalt).doFinal(bData);
		byte[] out = new byte[2 + bSalt.length + ct.length];
		out[0] = (byte) iAlgorithm;
		out[1] = (byte) bSalt.length;
		System.arraycopy(bSalt, 0, out, 2, bSalt.length);
		System.arraycopy(ct, 0, out, 2 + bSalt.length, ct.length);
		m_bEncoded = out;
		return out;
	}

	/** Decrypts the encoded value held under the passphrase. */
	public byte[] decrypt(byte[] bPassphrase) throws GeneralSecurityException {
		if (m_bEncoded == null || m_bEncoded.length < 2 || m_bEncoded.length < 2 + (m_bEncoded[1] & 0xFF)) {
			throw new GeneralSecurityException("Not a PBE encoded value");
		}
		if ((m_bEncoded[0] & 0xFF) != PBE_AES256_SHA256) {
			throw new NoSuchAlgorithmException("PBE algorithm " + (m_bEncoded[0] & 0xFF));
		}
		int saltLen = m_bEncoded[1] & 0xFF;
		byte[] salt = Arrays.copyOfRange(m_bEncoded, 2, 2 + saltLen);
		return cipher(Cipher.DECRYPT_MODE, bPassphrase, salt).doFinal(m_bEncoded, 2 + saltLen, m_bEncoded.length - 2 - saltLen);
	}

	private static Cipher cipher(int mode, byte[] bPassphrase, byte[] bSalt) throws GeneralSecurityException {
		char[] pw = new char[bPassphrase.length];
		for (int i = 0; i < pw.length; i++) {
			pw[i] = (char) (bPassphrase[i] & 0xFF);
		}
		PBEKeySpec spec = new PBEKeySpec(pw, bSalt, ROUNDS, 384);
		byte[] km = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		spec.clearPassword();
		Arrays.fill(pw, '\0');
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(km, 0, 32, "AES"), new IvParameterSpec(km, 32, 16));
		Arrays.fill(km, (byte) 0);
		return c;
	}
}
