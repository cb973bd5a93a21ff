package com.obbenor.security.jsseimpl;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of the SCI JSSE pieces: a peer chain is taken when every certificate in it is
 * within its validity dates and each is signed by the next one. Loading this class registers the
 * SCIX509 key manager factory.
 */
public class SCIX509TrustManager implements X509TrustManager {

	static {
		SCIJSSEProvider.install();
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		checkChain(chain);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		checkChain(chain);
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
}
