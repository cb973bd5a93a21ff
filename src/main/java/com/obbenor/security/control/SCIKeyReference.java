package com.obbenor.security.control;

import com.obbenor.security.kcapi.PrivateKeyInfo;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * The key an operation works with: a public key, or a system key (its private key, and the public
 * key of its certificate).
 */
public class SCIKeyReference {

	private final PublicKey publicKey;
	private final PrivateKeyInfo keyInfo;

	/**
	 * @param userContext not used
	 */
	public SCIKeyReference(Object userContext, PublicKey key) {
		publicKey = key;
		keyInfo = null;
	}

	/**
	 * @param userContext not used
	 */
	public SCIKeyReference(Object userContext, PrivateKeyInfo key) {
		publicKey = null;
		keyInfo = key;
	}

	/**
	 * The public key given, or that of the system key's certificate.
	 *
	 * @throws java.security.InvalidKeyException when the reference holds neither, or the system
	 *         key's certificate is not valid now
	 */
	public PublicKey getPublicKey() throws java.security.InvalidKeyException {
		if (publicKey != null)
			return publicKey;
		java.security.cert.Certificate cert = null;
		if (keyInfo != null) {
			try {
				cert = keyInfo.getCertificate();
			} catch (java.security.GeneralSecurityException e) {
				throw new java.security.InvalidKeyException("The certificate of system key " + keyInfo.getName() + " is not valid", e);
			}
		}
		if (cert != null)
			return cert.getPublicKey();
		throw new java.security.InvalidKeyException("No public key");
	}

	/**
	 * The private key of the system key.
	 *
	 * @throws java.security.InvalidKeyException when the reference holds no system key
	 */
	public PrivateKey getPrivateKey() throws Exception {
		if (keyInfo == null)
			throw new java.security.InvalidKeyException("No private key: the key reference holds a public key only");
		return keyInfo.getPrivateKey();
	}
}
