package com.obbenor.woodstock.util.frame.delete;

/**
 * A resource could not be deleted.
 */
public class DeleteException extends Exception {
	static final long serialVersionUID = 1L;

	public DeleteException(String msg) {
		super(msg);
	}

	public DeleteException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
