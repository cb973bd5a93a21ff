/*
 * Sends translator log calls to two host loggers looked up by reflection, or to standard out when
 * neither can be obtained. A static initializer runs once and skips the lookup if the
 * forceNoWoodstock system property is set to anything other than "no". Otherwise it gets the
 * logger class from the execution context, finds its static getLogger(String) method, and asks it
 * for a trace logger and a main logger. Each log, logMessage, logException, logDebug, logWarn,
 * logTiming and logError method uses the main logger when it is non-null and otherwise prints a
 * prefixed line through logIt. trace uses the trace logger or, without one, the public trace flag.
 */
package com.obbenor.woodstock.translator.util;

import com.obbenor.woodstock.translator.engine.TranslationEngine;
import com.obbenor.woodstock.translator.externalinterfaces.ILogger;

import java.lang.reflect.Method;

/**
 * The referenced Woodstock classes will only be available at runtime if translator is run within Woodstock.
 */
public final class LogService {
    
	// trace messages are printed to standard out if set to true and no trace logger is available
	public static boolean trace = false;
    
	/**
	 * Left null when the class is not found or any reflective step fails, and isDebug then cannot
	 * fetch the main logger later.
	 */
	static private Class woodstockLoggerClass = null;
	/**
	 * Kept after initialization so isDebug can ask again for the main logger if it was null at
	 * startup.
	 */
	static private Method GET_LOGGER_METHOD = null;
     
	static private ILogger txLogger ;
	static private ILogger traceLogger ;

	/**
	 * Copies the trace logger's debug setting into the flag; with no trace logger, console tracing
	 * is turned off.
	 */
	public static void resetTrace(){
		 if(traceLogger!=null) trace = traceLogger.isDebug();
		 else trace = false;
	}
  
	static {
		try {
			if (System.getProperty("forceNoWoodstock","no").equals("no")) {
				try {
					// If this lookup fails, the logException call below runs during class
					// initialization while txLogger is still null, so its message goes to standard
					// out.
					woodstockLoggerClass = TranslationEngine.getExecutionContext().getLoggerClass();
				} catch (ClassNotFoundException cnfe) {
					LogService.logException("[LogService] error initializing Logger class",cnfe);
					woodstockLoggerClass = null;
				}
				if (woodstockLoggerClass != null) {
					GET_LOGGER_METHOD = woodstockLoggerClass.getMethod("getLogger",new Class[]{String.class});
					// The trace logger is fetched before the main logger; if the first invoke
					// throws, the catch below leaves both loggers null.
					traceLogger = (ILogger)GET_LOGGER_METHOD.invoke(null, new Object[]{"txtracelogger"});
					txLogger = (ILogger)GET_LOGGER_METHOD.invoke(null, new Object[]{"txlogger"});
				}				
			}
		} catch(Exception e) {
			// Any reflective failure also disables the late lookup in isDebug, while a logger
			// assigned before the failure stays set.
			woodstockLoggerClass = null;			
		} 
	}
  
	private LogService() {
	}
  
	public static final void trace(String msg) {
		if (traceLogger != null) {
			// When a trace logger exists, the public trace flag has no effect and output depends
			// only on that logger's debug setting.
			if (traceLogger.isDebug()) traceLogger.logDebug(msg);
		} else if (trace) {
			logIt("TRACE "+msg);
		}
	}

	public static boolean isDebug(){
		if (txLogger != null) {
			return txLogger.isDebug();
		}
		if (woodstockLoggerClass == null) {
			return false;
		}		
		// A null main logger is requested again on every call until one is returned; after that,
		// the log methods also use it instead of standard out.
		try {
			txLogger = (ILogger)GET_LOGGER_METHOD.invoke(null, new Object[]{"txlogger"});
			if (txLogger == null) {
				return false;
			}
			return txLogger.isDebug();
		} catch (Exception e) {		
			return false;
		}
	}
    
	public static final void log(String msg) {
		if (txLogger != null) {
			txLogger.log(msg);
		} else {
			logIt("LOG "+msg);
		}
	}

	public static final void log(String scope, String subsys, String name) {
		if (txLogger != null) {
			txLogger.log(scope,subsys,name,(Object[])null);
		} else {
			// The null array is concatenated as the text "null", with no separators between the
			// parts.
			logIt("LOG"+scope+subsys+name+(Object[])null);
		}
	}
        
	public static final void log(String scope, String subsys, String name,
			Object params[]) {
		if (txLogger != null) {
			txLogger.log(scope,subsys,name,params);
		} else {
			// The params array is concatenated as its default object string, not as its elements.
			logIt("LOG: "+scope+subsys+name+params);
		}
	}

	public static final void logMessage(String msg) {
		if (txLogger != null) {
			txLogger.log(msg);
		} else {
			logIt("LOG "+msg);
		}
	}

	public static final void logMessage(String scope, String subsys, String name) {
		if (txLogger != null) {
			txLogger.log(scope,subsys,name,(Object[])null);
		} else {
			logIt("LOG"+scope+subsys+name+(Object[])null);
		}
	}
        
	public static final void logMessage(String scope, String subsys, String name,
			Object params[]) {
		if (txLogger != null) {
			txLogger.log(scope,subsys,name,params);
		} else {
			logIt("LOG: "+scope+subsys+name+params);
		}
	}

	public static final void logException(String msg, Exception excep) {
		if (txLogger != null) {
			txLogger.logException(msg,excep);
		} else {        
			// The exception message follows msg directly, so msg "failed: " and message "disk
			// full" print as "EXCEPTION failed: disk full".
			if (excep!=null)
				logIt("EXCEPTION "+msg+excep.getMessage());
			else
				logIt("EXCEPTION "+msg);
		}
	}

	public static final void logException(String scope, String subsys, String name,
			Throwable t) {
		if (txLogger != null) {
			txLogger.logException(scope,subsys,name,(Object[])null,t);
		} else {
			logIt("EXCEPTION "+scope+subsys+name+(Object[])null+t);
		}
	}
        
	public static final void logException(String scope, String subsys, String name,
			Object params[], Throwable t) {
		if (txLogger != null) {
			txLogger.logException(scope,subsys,name,params,t);
		} else {
			logIt("EXCEPTION "+scope+subsys+name+params+t);
		}
	}
    
	public static final void logDebug(String msg) {
		if (txLogger != null) {
			txLogger.logDebug(msg);
		} else {
			logIt("DEBUG "+msg);
		}
	}

	public static final void logDebug(String scope, String subsys, String name) {
		if (txLogger != null) {
			txLogger.logDebug(scope,subsys,name,(Object[])null);
		} else {
			logIt("DEBUG "+scope+subsys+name+(Object[])null);
		}
	}
        
	public static final void logDebug(String scope, String subsys, String name,
			Object params[]) {
		if (txLogger != null) {
			txLogger.logDebug(scope,subsys,name,params);
		} else {
			logIt("Debug "+scope+subsys+name+params);
		}
	}

	public static final void logWarn(String msg) {
		if (txLogger != null) {
			txLogger.logWarn(msg);
		} else {
			logIt("WARNING "+msg);
		}
	}

	public static final void logWarn(String scope, String subsys, String name) {
		if (txLogger != null) {
			txLogger.logWarn(scope,subsys,name,(Object[])null);
		} else {
			logIt("WARNING"+scope+subsys+name+(Object[])null);
		}
	}
        
	public static final void logWarn(String scope, String subsys, String name,
			Object params[]) {
		if (txLogger != null) {
			txLogger.logWarn(scope,subsys,name,params);
		} else {
			logIt("WARNING: "+scope+subsys+name+params);
		}
	}
    
	public static final void logTiming(String msg) {
		if (txLogger != null) {
			txLogger.logTiming(msg);
		} else {
			logIt("TIMING "+msg);
		}
	}

	public static final void logError(String msg) {
		if (txLogger != null) {
			txLogger.logError(msg);
		} else {
			logIt("ERROR "+msg);
		}
	}

	public static final void logError(String scope, String subsys, String name) {
		if (txLogger != null) {
			txLogger.logError(scope,subsys,name,(Object[])null);
		} else {
			logIt("ERROR"+scope+subsys+name+(Object[])null);
		}
	}
        
	public static final void logError(String scope, String subsys, String name,
			Object params[]) {
		if (txLogger != null) {
			txLogger.logError(scope,subsys,name,params);
		} else {
			logIt("ERROR: "+scope+subsys+name+params);
		}
	}
  
	/**
	 * logs one message without a timestamp to standard out
	 * @param message String to log
	 */
	private static final void logIt(String message) {
		// Fallback output carries only the prefix each caller adds, and every such call prints
		// regardless of any debug setting.
		System.out.println(message);
	}
}
