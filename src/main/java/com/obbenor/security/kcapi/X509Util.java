/*
 * Both methods read the one constant, so the name getThumbprintAlgorithm reports is always the
 * digest getThumbprint uses.
 */
package com.obbenor.security.kcapi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Certificate thumbprints: the digest of the DER certificate, in upper-case hex bytes separated
 * by ':'.
 */
public class X509Util {

	private static final String THUMBPRINT_ALGORITHM = "SHA-256";

	public static String getThumbprintAlgorithm() {
		return THUMBPRINT_ALGORITHM;
	}

	public static String getThumbprint(X509Certificate cert) throws CertificateEncodingException, NoSuchAlgorithmException {
		byte[] d = MessageDigest.getInstance(THUMBPRINT_ALGORITHM).digest(cert.getEncoded());
		// Three characters per byte covers two hex digits and a separator; a 32-byte SHA-256
		// digest gives 95 characters.
		StringBuilder sb = new StringBuilder(d.length * 3);
		for (int i = 0; i < d.length; i++) {
			if (i > 0)
				sb.append(':');
			// Masking with 0xff keeps negative bytes positive, so -1 prints FF rather than
			// FFFFFFFF.
			sb.append(String.format("%02X", d[i] & 0xff));
		}
		return sb.toString();
	}
}
