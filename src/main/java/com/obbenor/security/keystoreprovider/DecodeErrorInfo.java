package com.obbenor.security.keystoreprovider;

import java.security.cert.CertificateException;
import java.util.HashMap;

/**
 * Why one block of certificate data could not be read: the form it looked like and, for each
 * form tried (JKS, PKCS12, PKCS7, DER, BASE64), the exception that form gave.
 */
public class DecodeErrorInfo {

	/** Binary data that was read as DER, PKCS7 or a key store. */
	public static final int TYPE_BINARY = 1;
	/** Binary data that was read as a PKCS7 chain. */
	public static final int TYPE_PKCS7 = 2;
	/** A key store (JKS or PKCS12) opened with a password. */
	public static final int TYPE_KEYSTORE = 3;
	/** Text data (PEM, Base64). */
	public static final int TYPE_BASE64 = 4;

	private final int expectedType;
	private final HashMap<String, CertificateException> exceptionMap = new HashMap<String, CertificateException>();

	public DecodeErrorInfo(int expectedType) {
		this.expectedType = expectedType;
	}

	/** Records the failure of one form. */
	public void addException(String form, Exception e) {
		CertificateException ce = e instanceof CertificateException ? (CertificateException) e
				: new CertificateException(e.getMessage(), e);
		exceptionMap.put(form, ce);
	}

	public int getExpectedType() {
		return expectedType;
	}

	/** Form name to the CertificateException it gave. */
	public HashMap getExceptionMap() {
		return exceptionMap;
	}
}
