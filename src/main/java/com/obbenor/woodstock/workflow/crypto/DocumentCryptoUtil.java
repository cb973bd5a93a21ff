package com.obbenor.woodstock.workflow.crypto;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.DocumentConfig;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

/**
 * Document body encryption: a fresh AES key per document, kept in DOCUMENT.ENC_KEY wrapped with
 * the public key of a system certificate of the key store (security doc_crypt.cert_name; a key
 * written under an earlier certificate names it in its first CryptoHeader, else
 * doc_crypt.original_cert_name).
 */
public class DocumentCryptoUtil {

	private static final SecureRandom RANDOM = new SecureRandom();

	private DocumentCryptoUtil() {
	}

	public static boolean isSecurityOn(int storageType) {
		return DocumentConfig.getInstance().isSecurityOn(storageType);
	}

	/**
	 * The body cipher; a stream mode, so a body keeps its size and may be appended to.
	 */
	public static String getEnc_alg() {
		String v = Manager.getProperty("security", "doc_crypt.alg");
		return v == null || v.trim().length() == 0 ? "AES/CTR/NoPadding" : v.trim();
	}

	public static String getCert_name() {
		String v = Manager.getProperty("security", "doc_crypt.cert_name");
		return v == null || v.trim().length() == 0 ? "OpsDrv" : v.trim();
	}

	public static String getOriginalCert_name() {
		String v = Manager.getProperty("security", "doc_crypt.original_cert_name");
		return v == null || v.trim().length() == 0 ? getCert_name() : v.trim();
	}

	public static Key genKey() throws NoSuchAlgorithmException {
		KeyGenerator g = KeyGenerator.getInstance("AES");
		g.init(128, RANDOM);
		return g.generateKey();
	}

	public static byte[] newIV() {
		byte[] iv = new byte[16];
		RANDOM.nextBytes(iv);
		return iv;
	}

	/**
	 * A cipher of alg positioned at byte pos of a segment that starts with iv.
	 */
	public static Cipher cipherAt(int mode, Key key, String alg, byte[] iv, long pos) throws Exception {
		byte[] counter = iv.clone();
		long blocks = pos / 16;
		// add blocks to the 128-bit big-endian counter
		for (int i = 15; i >= 0 && blocks != 0; i--) {
			long sum = (counter[i] & 0xff) + (blocks & 0xff);
			counter[i] = (byte) sum;
			blocks = (blocks >>> 8) + (sum >>> 8);
		}
		Cipher c = Cipher.getInstance(alg);
		c.init(mode, key, new IvParameterSpec(counter));
		int skip = (int) (pos % 16);
		if (skip > 0) {
			c.update(new byte[skip]);
		}
		return c;
	}

	/**
	 * The document key wrapped with the current system certificate.
	 */
	public static byte[] serialize(Key key) throws Exception {
		if (key == null) {
			return null;
		}
		PrivateKeyInfo pki = PrivateKeyInfo.getInstanceByName(null, getCert_name());
		if (pki == null) {
			throw new Exception("No system key " + getCert_name() + " for document encryption");
		}
		PublicKey pub = pki.getCertificate().getPublicKey();
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.WRAP_MODE, pub);
		return c.wrap(key);
	}

	/**
	 * The document key from its wrapped form, with the private key of certificate.
	 */
	public static Key deserialize(byte[] wrapped, String certificate, String alg) throws Exception {
		PrivateKeyInfo pki = PrivateKeyInfo.getInstanceByName(null, certificate);
		if (pki == null) {
			throw new Exception("No system key " + certificate + " for document decryption");
		}
		PrivateKey priv = pki.getPrivateKey();
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.UNWRAP_MODE, priv);
		String keyAlg = alg == null ? "AES" : alg.split("/")[0];
		return c.unwrap(wrapped, keyAlg, Cipher.SECRET_KEY);
	}
}
