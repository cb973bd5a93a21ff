package com.obbenor.woodstock.workflow;

import java.sql.SQLException;

/**
 * A correlation of a tracked document could not be recorded.
 */
public class CorrelationException extends SQLException {
	static final long serialVersionUID = 1L;

	public CorrelationException(String message) {
		super(message);
	}
}
