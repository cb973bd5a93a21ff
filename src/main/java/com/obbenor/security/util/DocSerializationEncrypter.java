/*
 * Turns a byte array into one text and back, using a fresh AES-128 GCM key for each call that is
 * RSA-wrapped under the public key of a named system certificate. Decrypting needs that key's
 * private half. The key name is read from the security property set on each call, so both
 * directions must see the same setting. Errors in either direction come out as IOException.
 */
package com.obbenor.security.util;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.woodstock.util.frame.Manager;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts a document body that travels inside a serialized document (security
 * ser_crypt.enabled): a fresh AES key wrapped with the system certificate
 * (security ser_crypt.cert_name), as text "wrappedKey:iv:data" in Base64.
 */
public class DocSerializationEncrypter {

	private static final SecureRandom RANDOM = new SecureRandom();

	private DocSerializationEncrypter() {
	}

	private static String certName() {
		String v = Manager.getProperty("security", "ser_crypt.cert_name");
		// A missing, empty or blank setting falls back to OpsDrv, and surrounding spaces are
		// dropped.
		return v == null || v.trim().length() == 0 ? "OpsDrv" : v.trim();
	}

	public static String encrypt(byte[] data) throws IOException {
		if (data == null) {
			return null;
		}
		try {
			PrivateKeyInfo pki = PrivateKeyInfo.getInstanceByName(null, certName());
			if (pki == null) {
				throw new IOException("No system key " + certName());
			}
			KeyGenerator g = KeyGenerator.getInstance("AES");
			g.init(128, RANDOM);
			SecretKey key = g.generateKey();
			byte[] iv = new byte[12];
			RANDOM.nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] enc = c.doFinal(data);
			Cipher w = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			w.init(Cipher.WRAP_MODE, pki.getCertificate().getPublicKey());
			Base64.Encoder b64 = Base64.getEncoder();
			// The standard Base64 alphabet has no colon, so the colons split the text into exactly
			// three fields.
			return b64.encodeToString(w.wrap(key)) + ":" + b64.encodeToString(iv) + ":" + b64.encodeToString(enc);
		} catch (IOException e) {
			// Rethrown as it is, so the missing-key message is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			throw new IOException("Encrypting a document body: " + e.getMessage(), e);
		}
	}

	public static byte[] decrypt(String text) throws IOException {
		if (text == null) {
			return null;
		}
		try {
			// Text with fewer than three fields fails at p[1] or p[2] with an index error, which
			// is reported as an IOException below.
			String[] p = text.split(":");
			Base64.Decoder b64 = Base64.getDecoder();
			PrivateKeyInfo pki = PrivateKeyInfo.getInstanceByName(null, certName());
			if (pki == null) {
				throw new IOException("No system key " + certName());
			}
			Cipher w = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			w.init(Cipher.UNWRAP_MODE, pki.getPrivateKey());
			SecretKey key = (SecretKey) w.unwrap(b64.decode(p[0]), "AES", Cipher.SECRET_KEY);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, b64.decode(p[1])));
			// The GCM tag check makes altered data, a wrong IV or a wrong key fail here rather
			// than return wrong bytes.
			return c.doFinal(b64.decode(p[2]));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Decrypting a document body: " + e.getMessage(), e);
		}
	}
}
