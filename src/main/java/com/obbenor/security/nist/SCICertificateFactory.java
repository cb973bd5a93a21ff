package com.obbenor.security.nist;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Reads certificates of a type ("X.509") through the Java runtime's certificate factory.
 */
public class SCICertificateFactory {

	private final CertificateFactory factory;

	private SCICertificateFactory(CertificateFactory factory) {
		this.factory = factory;
	}

	public static SCICertificateFactory getInstance(String type) throws CertificateException {
		return new SCICertificateFactory(CertificateFactory.getInstance(type));
	}

	/**
	 * The certificate read from the stream (DER or PEM).
	 */
	public Certificate generateCertificate(InputStream in) throws CertificateException {
		return factory.generateCertificate(in);
	}

	/**
	 * Refuses a certificate whose signature or key the NIST compliance mode does not allow
	 * (SCICrypto).
	 */
	public static void AlgorithmRestrictionCheck(Certificate cert) throws InvalidAlgorithmException {
		SCICrypto.AlgorithmRestrictionCheck(cert);
	}
}
