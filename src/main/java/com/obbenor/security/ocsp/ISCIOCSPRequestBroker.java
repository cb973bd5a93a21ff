package com.obbenor.security.ocsp;

import java.security.cert.Certificate;

/**
 * Decides whether certificates pass OCSP checking.
 */
public interface ISCIOCSPRequestBroker {
	/** Checks a certificate chain; a failed check throws SCIOCSPException. */
	boolean areCertificatesOK(Certificate[] theInputChain) throws IllegalArgumentException, SCIOCSPException;

	/** Checks one certificate; a failed check throws SCIOCSPException. */
	boolean isCertificateOK(Certificate theInputCert) throws IllegalArgumentException, SCIOCSPException;
}
