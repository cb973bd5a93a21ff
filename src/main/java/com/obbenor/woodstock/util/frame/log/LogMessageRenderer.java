/*
 * Turns a LogMessage key into a line of text made of a code, the key and the message text. The
 * code comes from the Manager property set "logCodes" and the message text from "logMessageCodes".
 */
package com.obbenor.woodstock.util.frame.log;

import com.obbenor.woodstock.util.frame.Manager;

import java.text.MessageFormat;
import java.util.Properties;

public class LogMessageRenderer {

	private static final String LOG_MESSAGE_KEY_NOT_FOUND = "GLOBAL_SCOPE";
	private static final String LOG_CODE_NOT_FOUND = "000000000000";
	private static final String LOG_CODES_KEY = "logCodes";
	private static final String LOG_MESSAGES_KEY = "logMessageCodes";
	
	public LogMessageRenderer () {
	}
	
	/**
	 * Leaves the text untouched when params is null; otherwise MessageFormat fills placeholders
	 * such as {0}.
	 */
	public String getFormattedMessage(String codemsg, Object[] params) {

		if (params != null) {
			codemsg = MessageFormat.format(codemsg, params);
		} 
		return codemsg;
	}
		
	public String getCodeMessage(String scope, String subsys, String name) throws Exception {
		return this.getCodeMessage(new LogMessage(scope, subsys, name));
	}

	/**
	 * The result has a trailing space, for example "000000000000 APP.DB.CONN some text ". A null
	 * code from getErrorCode is replaced with the same placeholder code, so a missing code set and
	 * a missing key look alike.
	 */
	public String getCodeMessage(LogMessage logMsg) throws Exception {
		
		String key = logMsg.getKey();
		String errorCode = getErrorCode(key.toString());
		if (errorCode == null) {
			errorCode = LOG_CODE_NOT_FOUND;
		}
		StringBuffer codemsg = new StringBuffer()
			.append(errorCode)
			.append(" ")
			.append(key)
			.append(" ")
			.append(getErrorMessage(key.toString()))
			.append(" ");
		return codemsg.toString();
	}
	
	/**
	 * Returns null when the "logCodes" set is absent, and the placeholder code when the set exists
	 * but lacks the key.
	 */
	public String getErrorCode(String key) {

		String errorCode = LOG_CODE_NOT_FOUND;
		Properties props = Manager.getProperties(LOG_CODES_KEY);
		if (props != null) {
			errorCode = props.getProperty(key, LOG_CODE_NOT_FOUND);
		} else {
			errorCode = null;
		}
		return errorCode;
	}

	/**
	 * Returns "GLOBAL_SCOPE" when the message set is absent. When the set exists but has no entry
	 * for the key, the key itself is returned. Exceptions from Manager are rethrown to the caller.
	 */
	public String getErrorMessage(String key) throws Exception {

		String errorMsg = LOG_MESSAGE_KEY_NOT_FOUND;
		try {
			Properties props = Manager.getProperties(LOG_MESSAGES_KEY);
			if (props != null) {
				errorMsg = props.getProperty(key);
			}
			if(errorMsg == null) {
				errorMsg = key;
			}
				
		} catch (Exception ex) {
			errorMsg = LOG_MESSAGE_KEY_NOT_FOUND;
			throw (ex);
		}
		return errorMsg;
	}
}
