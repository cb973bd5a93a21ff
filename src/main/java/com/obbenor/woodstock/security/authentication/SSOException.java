package com.obbenor.woodstock.security.authentication;

/**
 * A single sign-on provider could not authenticate or end a session; the reason code is handed
 * to the provider's invalidate.
 */
public class SSOException extends Exception {
	static final long serialVersionUID = 1L;

	private final int reason;

	public SSOException(String message, int reason) {
		super(message);
		this.reason = reason;
	}

	public SSOException(String message, int reason, Throwable cause) {
		super(message, cause);
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}
}
