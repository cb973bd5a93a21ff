package com.obbenor.security.ocsp;

/**
 * A failed OCSP check, or a failure while making or reading an OCSP request.
 */
public class SCIOCSPException extends Exception {
	private static final long serialVersionUID = 1L;

	public SCIOCSPException(String msg) {
		super(msg);
	}

	public SCIOCSPException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
