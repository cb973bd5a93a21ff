package com.obbenor.security.jsseimpl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of the SCI JSSE pieces: a peer chain is taken when every certificate in it is
 * within its validity dates, each is signed by the next one and the chain is rooted in a trust
 * anchor of the platform's default trust store. Loading this class registers the
 * SCIX509 key manager factory.
 */
public class SCIX509TrustManager implements X509TrustManager {

	static {
		SCIJSSEProvider.install();
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		checkChain(chain);
		platformTrustManager().checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		checkChain(chain);
		platformTrustManager().checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}

	private static void checkChain(X509Certificate[] chain) throws CertificateException {
		if (chain == null || chain.length == 0) {
			throw new CertificateException("empty certificate chain");
		}
		for (int i = 0; i < chain.length; i++) {
			chain[i].checkValidity();
			X509Certificate issuer = i + 1 < chain.length ? chain[i + 1] : chain[i];
			if (i + 1 == chain.length && !chain[i].getIssuerX500Principal().equals(chain[i].getSubjectX500Principal())) {
				// the last certificate is signed by an issuer outside the chain
				continue;
			}
			try {
				chain[i].verify(issuer.getPublicKey());
			} catch (GeneralSecurityException e) {
				throw new CertificateException("certificate " + chain[i].getSubjectX500Principal()
						+ " is not signed by " + issuer.getSubjectX500Principal(), e);
			}
		}
	}

	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager && !(tm instanceof SCIX509TrustManager)) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException("no trust anchors available", e);
		}
		throw new CertificateException("no trust anchors available");
	}
}
