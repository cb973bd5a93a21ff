/*
 * Checked exception thrown by DataSetter. Its four constructors mirror Exception's, so a cause can
 * be attached with or without a message.
 */
package com.obbenor.woodstock.util.frame;

public class DataSetterException extends Exception {

	public DataSetterException() {
		super();
	}

	public DataSetterException(String message) {
		super(message);
	}

	public DataSetterException(String message, Throwable e) {
		super(message, e);
	}

	public DataSetterException(Throwable e) {
		super(e);
	}

}
