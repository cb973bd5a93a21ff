package com.obbenor.security.kcapi;

import java.security.GeneralSecurityException;

/**
 * A certificate is issued by a certificate authority that is not known.
 */
public class IssuerNotFoundException extends GeneralSecurityException {

	public IssuerNotFoundException(String message) {
		super(message);
	}
}
