package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.NameValuePairs;

import javax.servlet.http.HttpSession;

/**
 * The choices of a service setting whose values come from the system (certificates, cipher
 * strengths ...): the service editor lists them for the option named in the service definition.
 */
public interface IServiceVarOptions {

	/** The choices (name shown, value saved) of the option, for what the session edits. */
	NameValuePairs getOptionList(String optionName, Object editObj, HttpSession session);
}
