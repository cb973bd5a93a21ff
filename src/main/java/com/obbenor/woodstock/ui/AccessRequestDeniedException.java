package com.obbenor.woodstock.ui;

/**
 * The user may not do what the request asks.
 */
public class AccessRequestDeniedException extends Exception {

	public AccessRequestDeniedException(String msg) {
		super(msg);
	}
}
