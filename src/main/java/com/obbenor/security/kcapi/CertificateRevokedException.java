package com.obbenor.security.kcapi;

import java.security.GeneralSecurityException;

/**
 * A certificate is revoked by its issuer.
 */
public class CertificateRevokedException extends GeneralSecurityException {

	public CertificateRevokedException(String message) {
		super(message);
	}
}
