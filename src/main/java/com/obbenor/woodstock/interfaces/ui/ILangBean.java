package com.obbenor.woodstock.interfaces.ui;

/**
 * The language strings of a user interface session.
 */
public interface ILangBean {

	/** The string of the key in the session's language. */
	String getValue(String key);
}
