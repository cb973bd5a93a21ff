/*
 * Turns a Properties set into named Logger objects and log4j setup. doConfigure runs the
 * processProperties hook, builds one Logger per key prefix through setupLogger, applies each
 * log4j.configuration resource in sorted key order, then picks the default logger's name. Logger
 * creation calls postCreate before configure and open and postConfigure after, passing
 * postCreate's result along.
 */
package com.obbenor.woodstock.util.frame.log.base;

import com.obbenor.woodstock.util.frame.log.Logger;
import com.obbenor.woodstock.util.frame.log.ServerLog;
import com.obbenor.woodstock.util.frame.log.SystemLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.xml.DOMConfigurator;

public class SCILogBaseConfig implements ISCILogConfig {
    /**
     * Static, so one map is shared by every instance; it is created on the first getLogLevelMap
     * call.
     */
    protected static ISCILogLevelMap logLevelMap = null;

    public SCILogBaseConfig()
    {
        super();
    }

    public ISCILogLevelMap getLogLevelMap() {
        if ( logLevelMap == null ) {
            logLevelMap = new SCILogBaseLevelMap();
        }
        return logLevelMap;
    }

    /**
     * Fills the caller's loggers map in place and returns the key of the default logger in it.
     */
    public String doConfigure(Properties propertiesToConfigure, Map<String, Logger> loggers) {
        propertiesToConfigure = processProperties(propertiesToConfigure);
        List<String> log4jConfigs;
        log4jConfigs = new ArrayList<String>();
        Enumeration<Object> e = propertiesToConfigure.keys();
        while (e.hasMoreElements()) {
            String token = (String)e.nextElement();
            // Prefix match, so both log4j.configuration and log4j.configuration.2 are collected.
            if ( token.startsWith("log4j.configuration") ) {
                log4jConfigs.add(token);
            } else if ( token.startsWith("appender.") ) {
                // ignore.
            } else if ( token.indexOf('.') > 0 ) {
                // Logger config keyed by prefix, e.g. middleware.logfilename=...
                token = token.substring(0, token.indexOf('.'));
                // Keys middleware.logfilename and middleware.logclass share the prefix middleware,
                // so only the first one seen builds the logger; a prefix for which setupLogger
                // returned null stays absent and is retried on each further key.
                if (!loggers.containsKey(token)) {
                    // false because the properties were already processed at the top of this
                    // method.
                    Logger loop = setupLogger(propertiesToConfigure, token, false);
                    if (loop != null) {
                        loggers.put(token, loop);
                    }
                }
            }
        }

        // Now handle all of the log4j stuff.
        Collections.sort(log4jConfigs);
        // Property keys come back in no fixed order; the sort makes later-named files, such as
        // log4j.configuration.2 after log4j.configuration, apply last.
        Iterator<String> i = log4jConfigs.iterator();
        while ( i.hasNext() ) {
            String token, filepath;
            token = i.next();
            filepath = propertiesToConfigure.getProperty(token);
            // A path without a leading slash is resolved relative to this class's package.
            URL url = SCILogBaseConfig.class.getResource(filepath);
            if ( url == null ) {
                System.out.println("FROMLOGSYS: ERROR ERROR ERROR ERROR");
                System.out.println("FROMLOGSYS: Cannot load resource: " + filepath);
                System.out.println("FROMLOGSYS: ERROR ERROR ERROR ERROR");
            } else if ( filepath.endsWith("xml")) {
                LogLog.debug("Loading xml config: " + url);
                DOMConfigurator.configure(url);
            } else {
                LogLog.debug("Loading property config: " + url);
                PropertyConfigurator.configure(url);
            }
        }

        // Now get our default.
        String defaultlog = (String)propertiesToConfigure.get("defaultlog");
        // A named default that matches no logger built above is discarded.
        if ( (defaultlog == null) || (loggers.get(defaultlog) == null) ) {
            defaultlog = null;
            // Takes the first key in the map's own iteration order, which depends on the Map
            // implementation the caller passed.
            for (Map.Entry<String, Logger> entry : loggers.entrySet()) {
                defaultlog = entry.getKey();
                break;
            }
            if (defaultlog == null ) {
                // Fall back to System.out.
                System.out.println("FROMLOGSYS: ERROR ERROR ERROR ERROR");
                System.out.println("FROMLOGSYS: defaultlog is wrong!");
                System.out.println("FROMLOGSYS: ERROR ERROR ERROR ERROR");
                // Reached only when the map is empty, so the returned name always refers to a
                // logger in the map.
                Logger o = new SystemLog();
                ((SystemLog)o).logLevel(SystemLog.LOG_ALL);
                defaultlog = "error"; // Just a random name to associate with the built-in logger
                loggers.put(defaultlog, o);
            }
        }
        return defaultlog;
    }

    /**
     * Public entry that always runs processProperties; returns null in the same cases as the
     * private overload.
     */
    public Logger setupLogger(Properties props, String prefix) {
        return setupLogger(props, prefix, true);
    }

    private final Logger setupLogger(Properties props, String prefix, boolean forceProcessProperties) {
        // Handle new logger
        if (forceProcessProperties) {
            props = processProperties(props);
        }

        // With engine set to embedded, a logger is built even without a logfilename, and open then
        // receives null.
        String engine = System.getProperty("engine");
        
        Logger log = null;
        String logFile = (String)props.get(prefix + ".logfilename");
        if ( (logFile == null) && (engine == null || !engine.equals("embedded"))) {
            return null;
        }

        String classname = (String)props.get(prefix + ".logclass");
        if (classname == null) {
            classname = "com.obbenor.woodstock.util.frame.log.ServerLog";
        }
        Class<?> loggerClass = null;
        // Any failure here, such as a missing class, a class that is not a Logger, or one without
        // a public no-argument constructor, falls back to ServerLog.
        try {
        	loggerClass = Class.forName(classname);
            log = (Logger) loggerClass.newInstance();
        } catch (Exception e) {
            System.out.println("FROMLOGSYS: Could not load the class: " + classname);
            System.out.println("FROMLOGSYS: Using the ServerLog class instead");
             log = new ServerLog();
        }
        // Runs before configure and open; its result is carried unchanged to postConfigure after
        // open.
        Object globalUseReference = postCreate(prefix, log, props);

        log.configure(props, prefix);
        log.open(logFile);

        postConfigure(prefix, log, globalUseReference, props);

        if ( log.getDebugFilter() ) {
            log.log("Log filtering is ON. Only debug output from designated classes will be logged.");
        }

        return log;
    }

        /**
         * Builds a ServerLog from explicit settings instead of properties; both hooks receive null
         * properties, so overrides must accept null.
         */
        public final Logger newLogger(String prefix, String logFile, String loglevel, int maxLogFileSize, boolean shouldLogRotate) {

            Logger log = new ServerLog();

            Object globalUseReference = postCreate(prefix, log, null /* props */);

            log.logLevel(loglevel);
            log.setMaxLogSize(maxLogFileSize);
            log.setLogRotate(shouldLogRotate);
            log.open(logFile);

            postConfigure(prefix, log, globalUseReference, null);

            log.logWarn("New logger created and ready for logging.");
            return log;
        }

    /**
     * Hook called right after a logger is created; the returned object is
     * handed to postConfigure.
     */
    protected Object postCreate(String prefix, Logger log, Properties props) {
        // Default returns null, which postConfigure then receives.
        return null;
    }

    /**
     * Hook called after a logger has been configured and opened.
     */
    protected void postConfigure(String prefix, Logger log, Object globalUseReference, Properties props) {
            // Allow post configuration objects.
    }

    /**
         * Hook to adjust the properties before they are used.
         */
        protected Properties processProperties(Properties props) {
            // Default hands back the same object unchanged.
            return props;
        }

}
