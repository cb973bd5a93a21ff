/*
 * Turns message IDs into text through a resource bundle, filling placeholders with MessageFormat
 * when parameters are given, then writes that text and returns it. Every logging method chooses
 * its sink the same way: the XLogger if one was given, otherwise the base Logger, otherwise the
 * static LogService. The bundle is loaded once in the constructor and shared by all later calls.
 */
package com.obbenor.woodstock.services;

import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class LocalizedLogger {
	
	/**
	 * At most one sink is used per call; when both this and logger are set, this one wins and
	 * logger is ignored.
	 */
	private XLogger log = null;
	private ResourceBundle msg = null;
	private Logger logger = null;
	
	public LocalizedLogger(String resourcePath, XLogger xLogger) {
		super();
		try {
			// If the bundle is missing, this is only logged and msg stays null, so later
			// getMessage calls return the message ID itself.
			msg = ResourceBundle.getBundle(resourcePath);
		}
		catch (Exception ex) {
			LogService.out.logException("Resource bundle not found", ex);
		}
		this.log = xLogger;
	}

	public LocalizedLogger(String resourcePath, Logger baseLogger) {
		super();
		try {
			msg = ResourceBundle.getBundle(resourcePath);
		}
		catch (Exception ex) {
			LogService.out.logException("Resource bundle not found", ex);
		}
		this.logger = baseLogger;
	}

	public LocalizedLogger(String resourcePath, XLogger xLogger, Logger baseLogger) {
		super();
		try {
			msg = ResourceBundle.getBundle(resourcePath);
		}
		catch (Exception ex) {
			LogService.out.logException("Resource bundle not found", ex);
		}
		this.log = xLogger;
		this.logger = baseLogger;
	}

	/**
	 * Both sinks are null, so all output goes to LogService.
	 */
	public LocalizedLogger(String resourcePath) {
		this(resourcePath, null, null);
	}
	
	public String getMessage(String msgID) {
		return getMessage(msgID, null);
	}
	
	/**
	 * When the bundle is loaded, an unknown msgID makes ResourceBundle.getString throw
	 * MissingResourceException. Formatting happens only when parms is non-null; for example the
	 * pattern "Adapter {0} stopped" with parms {"A1"} gives "Adapter A1 stopped", while with null
	 * parms the pattern is returned unformatted.
	 */
	public String getMessage(String msgID, Object[] parms) {
		String ret = null;
		if (msg == null) {
			ret = msgID;
		}
		else if (parms == null) {
			ret = msg.getString(msgID);
		}
		else {
			ret = MessageFormat.format(msg.getString(msgID), parms);
		}
		return ret;
	}
	
	public String log(String msgID, Object[] parms) {
		// This local shadows the bundle field and holds the final text, which is also the return
		// value.
		String msg = getMessage(msgID, parms);
		if (log == null) {
			if (logger != null) {
				logger.log(msg);
			}
			else {
				LogService.log(msg);
			}
		}
		else {
			log.log(msg);
		}
		return msg;
	}

	public String log(String msgID) {
		return log(msgID, null);
	}
	
	public String logDebug(String msgID, Object[] parms) {
		String msg = getMessage(msgID, parms);
		if (log == null) {
			if (logger != null) {
				logger.logDebug(msg);
		}
			else {
				LogService.logDebug(msg);
			}
		}
		else {
			log.logDebug(msg);
		}
		return msg;
	}

	public String logDebug(String msgID) {
		return logDebug(msgID, null);
	}
	
	public String logWarn(String msgID, Object[] parms) {
		String msg = getMessage(msgID, parms);
		if (log == null) {
			if (logger != null) {
				logger.logWarn(msg);
		}
			else {
				LogService.logWarn(msg);
			}
		}
		else {
			log.logWarn(msg);
		}
		return msg;
	}

	public String logWarn(String msgID) {
		return logWarn(msgID, null);
	}
	
	public String logError(String msgID, Object[] parms) {
		String msg = getMessage(msgID, parms);
		if (log == null) {
			if (logger != null) {
				logger.logError(msg);
			}
			else {
				LogService.logError(msg);
			}
		}
		else {
			log.logError(msg);
		}
		return msg;
	}

	public String logError(String msgID) {
		return logError(msgID, null);
	}
	
	/**
	 * Only the XLogger branch adds text, the exception's localized message; the other sinks
	 * receive just the exception.
	 */
	public void logException(Exception e) {
		if (log == null) {
			if (logger != null) {
				logger.logException(e);
			}
			else {
				LogService.logException(e);
			}
		}
		else {
			log.logException(e.getLocalizedMessage(), e);
		}
	}
	
	public String logException(String msgID, Object[] parms,Exception e) {
		// With no bundle loaded, msg is the bare msgID and parms are not applied.
		String msg = getMessage(msgID, parms);
		
		if (log == null) {
			if (logger != null) {
				logger.logException(msg, e);
		}
			else {
				LogService.logException(msg, e);
			}
		}
		else {
			log.logException(msg, e);
		}
		
		return msg;
	}
	
	public String logException(String msgID, Exception e) {
		return logException(msgID, null, e);
	}
	
	
}
