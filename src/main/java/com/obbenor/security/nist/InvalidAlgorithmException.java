package com.obbenor.security.nist;

/**
 * A key or certificate uses an algorithm that may not or cannot be used.
 */
public class InvalidAlgorithmException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidAlgorithmException(String message) {
		super(message);
	}
}
