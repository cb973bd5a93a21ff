package com.obbenor.woodstock.gbm.framework.domain;

/**
 * An error found while checking or compiling a process definition.
 */
public interface IValidationError {

	/** The message with its code and the activity it concerns, ready to print. */
	String getFormattedMessage();

	/** The message alone. */
	String getValidationMessage();
}
