/*
 * Adapter that writes timestamped log entries to a file, or passes them to a keyed XLogger when a
 * logKey property is configured. startupAdapter and refreshAdapter both call startLog, which loads
 * the properties into instance fields, and then log a marker entry. shutdownAdapter logs a warning
 * and sets status 4. Every log call reads these shared fields, so a refresh changes the target
 * file, size limit and body default for later entries. Size-based rolling happens just before a
 * write: once the file has reached the limit, it is renamed with a timestamp suffix and the entry
 * starts a new file.
 */
package com.obbenor.woodstock.services.bpfaultlog;

import com.obbenor.woodstock.services.AdapterException;
import com.obbenor.woodstock.services.IAdapterImpl;
import com.obbenor.woodstock.services.XLogger;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.workflow.Document;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class BPFaultLogServerImpl extends IAdapterImpl implements BPFaultLogServer {

    /**
     * Used only by the three- and four-argument log overloads; the five-argument form takes an
     * explicit flag.
     */
    private boolean defaultIncludeBody = false;
    private String logName = null;
    private String loggerPath = null;
    private String newline = System.getProperty("line.separator");
    /**
     * Limit from the adapter properties; -1 or any value not above 0 disables rolling.
     */
    private long maxSize = -1;
    private XLogger xlog = null;
    private String logKey = null;
    /**
     * When non-null, it receives every entry in place of the log file.
     */
    private XLogger keyLog = null;
    private static final String CLASS_NAME = "BPFaultLogServerImpl";

    /**
     * Returns the given string unchanged.
     * 
     * @param str the string to return
     * @return the same string
     */
    public String message(String str) {
        return str;
    }

    public void startupAdapter(Properties p) {
        // Created before startLog because startLog uses xlog to report an invalid maxLogSize.
        xlog = new XLogger("BPFaultLog", getServiceName());
        startLog(p);
        // log start
        try {
            // A failed marker write is only logged, and the adapter still reports status 0.
            log("INFO", "Log has started", null, maxSize, false);
        } catch (AdapterException ae) {
            xlog.logException("Caught ignorable exception on startup", ae);
        }
        setStatus(0);
    }

    private void startLog(Properties p) {
        String METHOD_NAME = "startLog";
        logName = p.getProperty("loggerName");
        String sb = p.getProperty("includeBody");
        if (sb != null) {
            defaultIncludeBody = Boolean.valueOf(sb);
        }
        loggerPath = p.getProperty("loggerPath");
        if (loggerPath == null) {
            loggerPath = ".";
        } else if (loggerPath.equalsIgnoreCase(CommonUtil.getInstallDirectory() + "/logs")) {
            loggerPath = CommonUtil.getLogDirectory();
        }
        if (logName == null) {
            logName = "DEFAULT";
        }
        String logType = p.getProperty("logType");
        // Reset on each load, so a refresh without a rolling logType clears any earlier limit.
        maxSize = -1;
        if (logType != null && "rolling".equals(logType.trim())) {
            try {
                maxSize = Long.parseLong(p.getProperty("maxLogSize"));
            } catch (NumberFormatException nfe) {
                xlog.logException(CLASS_NAME + " : " + METHOD_NAME + " : Invalid " + "maxLogSize"
                        + " value specified.", nfe);
                maxSize = -1;
            }
        }
		// Assigns logKey and tests it at once; a refresh without logKey sets keyLog back to null,
		// so entries return to the file.
		if ((logKey = p.getProperty("logKey")) != null) {
			keyLog = new XLogger("BPFaultLog", getServiceName(), logKey);
		} else {
			keyLog = null;
		}

    }

    public void refreshAdapter(Properties p) {
        startLog(p);
        // log start
        try {
            log("INFO", "Log properties have been refreshed", null, maxSize, false);
        } catch (AdapterException ae) {
            xlog.logException("Caught ignorable exception on refresh", ae);
        }
        setStatus(0);
    }

    public void shutdownAdapter() {
        try {
            log("WARN", "Log has been disabled", null, maxSize, false);
        } catch (AdapterException ae) {
            xlog.logException("Caught ignorable exception on shutdown", ae);
        }
        setStatus(4);
    }

	private File getLogFile(String path, String name, long maxLogSize)
			throws IOException {
		File root = new File(path);
		root.mkdirs();
		File ret = new File(root, name);
		// Example: with maxLogSize 1000 and a 1000-byte file, the file becomes
		// DEFAULT.log.20240101120000. A new File object for the same name is returned, so the
		// entry is written to a fresh file.
		if ((maxLogSize > 0) && (ret.length() >= maxLogSize)) {
			// ABOUT TO HIT THE LIMIT, RENAME
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			ret.renameTo(new File(root, name + "." + formatter.format(new Date())));
			// TRY AGAIN
			ret = new File(root, name);
		}
		return ret;
	}
    
	public void log (String level, String msg, Document doc) throws AdapterException {
		log(level, msg, doc, maxSize, defaultIncludeBody);
	}

	public void log (String level, String msg, Document doc, long maxLogSize) throws AdapterException {
		log(level, msg, doc, maxLogSize, defaultIncludeBody);
	}
	
	private static final int DEF_BUFSIZE = 20480;
	/**
	 * One formatter is shared across threads; SimpleDateFormat is not thread-safe, which is why
	 * format calls are synchronized on it.
	 */
	private static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

	/**
	 * Writes a log entry to the log file, or to the keyed logger when one is configured.
	 * 
	 * @param level the log level, INFO when null
	 * @param msg the message
	 * @param doc the document whose body may be written
	 * @param maxLogSize the size at which the log file is rolled over, or not above 0 for no limit
	 * @param includeBody whether to write the document body
	 * @throws AdapterException on errors
	 */
	public void log(String level, String msg, Document doc, long maxLogSize, boolean includeBody) throws AdapterException {
	    // Paired with unregisterThread in the finally block so the registration is released even
	    // when writing fails.
	    registerThread();
	    try {
	        StringBuffer logMsg = new StringBuffer();
	        if(level == null){
	        	level = "INFO";
	        }

	        synchronized (df) { logMsg.append(df.format(new Date())); } logMsg.append(" [");
    		logMsg.append(logName); logMsg.append("] ");
    		logMsg.append(level); logMsg.append(": ");
    		logMsg.append(msg);
	        // This marker goes into the message itself, so it reaches the keyed logger too. The
	        // actual body is written only on the file path.
	        if(includeBody && doc == null){
	        	logMsg.append(newline);
	        	logMsg.append("BODY[NONE]");
	        }
        	logMsg.append(newline);
        	if (keyLog == null) {
            	File f = getLogFile(loggerPath, logName+".log", maxLogSize);
            	// Opens in append mode when the file exists; after a roll it does not exist, so a
            	// new file is created.
            	PrintStream p = new PrintStream(new FileOutputStream(f.getAbsolutePath(), f.exists()));
            	try {
	        	p.println(logMsg.toString());
		        if(includeBody && doc != null){
		    		p.println("BODY START[");
			        int rd = 0;
			        byte[] buf = new byte[DEF_BUFSIZE];
			        // The body is streamed in 20480-byte chunks rather than loaded whole into
			        // memory.
			        BufferedInputStream bis = new BufferedInputStream(doc.getInputStream());
			        try {
			        while((rd = bis.read(buf)) != -1){
			        	p.write(buf, 0, rd);
			        }
			        } finally {
			        	bis.close();
			        }
	            	// println of the separator adds two line breaks after the raw bytes, so BODY
	            	// END starts on its own line.
	            	p.println(newline);

		    		p.println("]BODY END");
		        }
            	} finally {
            	p.close();
            	}
        	} else {
        		keyLog.log(logMsg.toString());
        	}
		} catch (Exception e) {
            xlog.logException("Exception during " + "log" + " method", e);
            // Failures are logged locally and then rethrown wrapped, so processData can mark the
            // workflow step as failed.
            throw new AdapterException(e);
        } finally {
            unregisterThread();
        }
	    
	}
  
}
