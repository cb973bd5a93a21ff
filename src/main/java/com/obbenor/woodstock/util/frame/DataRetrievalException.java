package com.obbenor.woodstock.util.frame;

/**
 * The data of a token cannot be read (BaseDataRetriever).
 */
public class DataRetrievalException extends Exception {
	static final long serialVersionUID = 1L;

	public DataRetrievalException(String message) {
		super(message);
	}

	public DataRetrievalException(String message, Throwable cause) {
		super(message, cause);
	}
}
