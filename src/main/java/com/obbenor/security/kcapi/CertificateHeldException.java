package com.obbenor.security.kcapi;

import java.security.GeneralSecurityException;

/**
 * A certificate is held (suspended) by its issuer.
 */
public class CertificateHeldException extends GeneralSecurityException {

	public CertificateHeldException(String message) {
		super(message);
	}
}
