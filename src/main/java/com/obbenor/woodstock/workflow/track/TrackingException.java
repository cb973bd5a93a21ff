package com.obbenor.woodstock.workflow.track;

/**
 * Tracking data of a document could not be written.
 */
public class TrackingException extends Exception {
	static final long serialVersionUID = 1L;

	public TrackingException(String message) {
		super(message);
	}
}
