package com.obbenor.security.nist;

import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.Enumeration;
import java.util.Locale;

import javax.crypto.interfaces.DHKey;

/**
 * The algorithm restrictions of the NIST SP800-131A compliance mode (SCISecurityMode): with
 * the mode off every algorithm passes; otherwise MD2, MD5, SHA-1 digests, DES, RC2 and RC4, and
 * RSA, DSA or DH keys under 2048 bits (EC under 224) are refused.
 */
public class SCICrypto {

	private static final int MIN_RSA_BITS = 2048;
	private static final int MIN_EC_BITS = 224;

	private SCICrypto() {
	}

	/**
	 * Refuses a digest algorithm the compliance mode does not allow.
	 */
	public static void MessageDigestRestrictionCheck(String alg) throws InvalidAlgorithmException {
		if (SCISecurityMode.isNistOff() || alg == null)
			return;
		String a = alg.toUpperCase(Locale.ROOT).replace("-", "");
		if (a.startsWith("MD2") || a.startsWith("MD5") || a.equals("SHA") || a.startsWith("SHA1"))
			throw new InvalidAlgorithmException("Digest algorithm not allowed: " + alg);
	}

	/**
	 * Refuses a signature, cipher or digest algorithm the compliance mode does not allow.
	 */
	public static void AlgorithmRestrictionCheck(String alg) throws InvalidAlgorithmException {
		if (SCISecurityMode.isNistOff() || alg == null)
			return;
		String a = alg.toUpperCase(Locale.ROOT).replace("-", "");
		String digest = a.indexOf("WITH") > 0 ? a.substring(0, a.indexOf("WITH")) : a;
		MessageDigestRestrictionCheck(digest);
		if (a.startsWith("RC2") || a.startsWith("RC4") || a.startsWith("ARCFOUR")
				|| (a.startsWith("DES") && !a.startsWith("DESEDE")))
			throw new InvalidAlgorithmException("Algorithm not allowed: " + alg);
	}

	/**
	 * Refuses a key that is too short for the compliance mode.
	 *
	 * @param provider not used
	 */
	public static void AlgorithmRestrictionCheck(Key key, String provider) throws InvalidAlgorithmException {
		if (SCISecurityMode.isNistOff() || key == null)
			return;
		int bits = -1;
		int min = MIN_RSA_BITS;
		if (key instanceof RSAKey)
			bits = ((RSAKey) key).getModulus().bitLength();
		else if (key instanceof DSAKey)
			bits = ((DSAKey) key).getParams().getP().bitLength();
		else if (key instanceof DHKey)
			bits = ((DHKey) key).getParams().getP().bitLength();
		else if (key instanceof ECKey) {
			bits = ((ECKey) key).getParams().getOrder().bitLength();
			min = MIN_EC_BITS;
		}
		if (bits >= 0 && bits < min)
			throw new InvalidAlgorithmException("Key length " + bits + " of " + key.getAlgorithm() + " not allowed");
	}

	/**
	 * Refuses a certificate whose signature or public key the compliance mode does not allow.
	 */
	public static void AlgorithmRestrictionCheck(Certificate cert) throws InvalidAlgorithmException {
		if (cert instanceof X509Certificate)
			AlgorithmRestrictionCheck(((X509Certificate) cert).getSigAlgName());
		AlgorithmRestrictionCheck(cert.getPublicKey().getAlgorithm());
		AlgorithmRestrictionCheck(cert.getPublicKey(), "");
	}

	/**
	 * Opens a key store file (PKCS12, else JKS) and refuses it when one of its certificates is
	 * not allowed.
	 */
	public static void certificateStoreRestrictionCheck(String storePath, String password) throws Exception {
		char[] pw = password == null ? null : password.toCharArray();
		KeyStore ks = null;
		Exception first = null;
		for (String type : new String[] { "PKCS12", "JKS" }) {
			FileInputStream in = new FileInputStream(storePath);
			try {
				ks = KeyStore.getInstance(type);
				ks.load(in, pw);
				break;
			} catch (java.io.IOException e) {
				if (first == null)
					first = e;
				ks = null;
			} finally {
				in.close();
			}
		}
		if (ks == null)
			throw first;
		for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
			Certificate c = ks.getCertificate(e.nextElement());
			if (c != null)
				AlgorithmRestrictionCheck(c);
		}
	}
}
