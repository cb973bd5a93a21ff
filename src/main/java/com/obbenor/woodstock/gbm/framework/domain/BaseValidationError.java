/*
 * A validation error whose fields are set once in the constructor; getFormattedMessage builds the
 * one-line text that toString also returns.
 */
package com.obbenor.woodstock.gbm.framework.domain;

/**
 * A validation error: its code, its message and the name of the activity it concerns.
 */
public class BaseValidationError implements IValidationError {
	private String code;
	private String message;
	private String activityName;

	public BaseValidationError(String code, String message, String activityName) {
		this.code = code;
		this.message = message;
		this.activityName = activityName;
	}

	public String getCode() {
		return code;
	}

	public String getValidationMessage() {
		return message;
	}

	public String getFormattedMessage() {
		// For code E1, activity step1 and message " bad " this builds "Error E1 at 'step1': bad";
		// a null activity omits the at part, and a null message ends the text at ": ".
		StringBuffer sb = new StringBuffer();
		sb.append("Error ").append(code);
		if (activityName != null) {
			sb.append(" at '").append(activityName).append("'");
		}
		sb.append(": ").append(message == null ? "" : message.trim());
		return sb.toString();
	}

	public String toString() {
		return getFormattedMessage();
	}
}
