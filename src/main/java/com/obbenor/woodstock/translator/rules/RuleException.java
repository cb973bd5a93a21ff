package com.obbenor.woodstock.translator.rules;

/**
 * A rule of the map could not be run.
 */
public class RuleException extends Exception {

	private static final long serialVersionUID = 1L;

	public RuleException(String msg) {
		super(msg);
	}

	public RuleException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
