/*
 * Acts as a TLS key manager for one system certificate. The constructor loads the certificate's
 * private key and chain once from PrivateKeyInfo by name. Each alias query returns that name, or
 * null, depending on whether the requested key type matches the private key's algorithm. Chain and
 * key lookups succeed only for that same name.
 */
package com.obbenor.security.jsseimpl;

import com.obbenor.security.kcapi.PrivateKeyInfo;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

/**
 * Key manager over one system certificate: its private key and chain come from the system key
 * store (PrivateKeyInfo) under the certificate's name, which is also the only alias.
 */
public class SCIX509KeyManagerImpl extends X509ExtendedKeyManager {

	private final String certName;

	private final PrivateKey privateKey;

	private final X509Certificate[] chain;

	public SCIX509KeyManagerImpl(String certName) throws Exception {
		// Construction fails when no system certificate has this name, so an instance always holds
		// a key and a chain.
		PrivateKeyInfo pki = PrivateKeyInfo.getInstanceByName(null, certName);
		if (pki == null) {
			throw new Exception("no system certificate named " + certName);
		}
		Certificate[] certs = pki.getCertificates();
		this.certName = certName;
		this.privateKey = pki.getPrivateKey();
		this.chain = new X509Certificate[certs.length];
		// Each certificate is cast to X509Certificate; a certificate of any other kind fails
		// construction with ClassCastException.
		for (int i = 0; i < certs.length; i++) {
			chain[i] = (X509Certificate) certs[i];
		}
	}

	private String alias(String keyType) {
		// A null key type matches. Otherwise the type must equal the key's algorithm, ignoring
		// case, or both must start with "EC"; for example "RSA" on an RSA key returns the name and
		// "DSA" returns null.
		if (keyType == null || keyType.equalsIgnoreCase(privateKey.getAlgorithm())
				|| (keyType.startsWith("EC") && privateKey.getAlgorithm().startsWith("EC"))) {
			return certName;
		}
		return null;
	}

	private String alias(String[] keyTypes) {
		// Returns the name for the first key type that matches; a null array returns null.
		for (int i = 0; keyTypes != null && i < keyTypes.length; i++) {
			String a = alias(keyTypes[i]);
			if (a != null) {
				return a;
			}
		}
		return null;
	}

	private String[] aliases(String keyType) {
		String a = alias(keyType);
		return a == null ? null : new String[] { a };
	}

	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return aliases(keyType);
	}

	public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
		return alias(keyTypes);
	}

	public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, SSLEngine engine) {
		return alias(keyTypes);
	}

	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return aliases(keyType);
	}

	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		return alias(keyType);
	}

	public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
		return alias(keyType);
	}

	public X509Certificate[] getCertificateChain(String alias) {
		// Returns a copy, so callers cannot change the stored chain array.
		return certName.equals(alias) ? chain.clone() : null;
	}

	public PrivateKey getPrivateKey(String alias) {
		return certName.equals(alias) ? privateKey : null;
	}
}
