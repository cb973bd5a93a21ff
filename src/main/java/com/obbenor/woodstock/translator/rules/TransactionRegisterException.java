package com.obbenor.woodstock.translator.rules;

/**
 * A rule registered a transaction that cannot be kept (an error of the document's data).
 */
public class TransactionRegisterException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransactionRegisterException(String msg) {
		super(msg);
	}
}
