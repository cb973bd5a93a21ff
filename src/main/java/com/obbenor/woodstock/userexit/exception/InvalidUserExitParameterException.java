/*
 * Names the setting that cannot be used and puts it before the message text, so a message reads
 * "parameter: message".
 */
package com.obbenor.woodstock.userexit.exception;

/**
 * A user exit setting (the interface, the implementations) that cannot be used.
 */
public class InvalidUserExitParameterException extends UserExitException {
	static final long serialVersionUID = 1L;

	private final String parameter;

	public InvalidUserExitParameterException(String parameter, String message) {
		super(parameter + ": " + message);
		this.parameter = parameter;
	}

	public InvalidUserExitParameterException(String parameter, String message, Throwable cause) {
		super(parameter + ": " + message, cause);
		this.parameter = parameter;
	}

	/**
	 * The setting name alone, without the message text.
	 */
	public String getParameter() {
		return parameter;
	}
}
