/*
 * A static front end over a table of named Logger objects. The static block loads component
 * properties and sets the "pid" system property if it is blank. It then lets the configured
 * ISCILogConfig build loggers from the "logService" properties and picks the default logger `out`.
 * It also starts a daemon Timer that runs RolloverTask each midnight. The plain log calls forward
 * to `out`, and the setPerm methods update Manager properties, persist system overrides and then
 * apply the change to the live logger.
 */
package com.obbenor.woodstock.util.frame.log;

import com.obbenor.woodstock.util.frame.Component;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.base.ISCILogConfig;
import com.obbenor.woodstock.util.frame.log.base.ISCILogLevelMap;
import com.obbenor.woodstock.util.frame.log.base.SCILogConfigFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;

import org.apache.log4j.helpers.LogLog;

/**
 * log service
 */

public class LogService extends Component {

    public static final LogLevel LOG_ALL = LogLevel.ALL;
    public static final LogLevel LOG_DEBUG = LogLevel.DEBUG;
    public static final LogLevel LOG_COMMTRACE = LogLevel.COMMTRACE;
    public static final LogLevel LOG_TIMING = LogLevel.TIMING;
    public static final LogLevel LOG_INFO = LogLevel.INFO;
    public static final LogLevel LOG_WARN = LogLevel.WARN;
    public static final LogLevel LOG_ERROR = LogLevel.ERROR;
    public static final LogLevel LOG_CRITICAL = LogLevel.CRITICAL;
    public static final LogLevel LOG_NONE = LogLevel.NONE;
    /**
     * Keyed by logger name. Hashtable methods lock the table itself, which loggers() relies on to
     * build a consistent snapshot.
     */
    private static Hashtable<String, Logger> loggers;
    private static RolloverTask rollTask = null;
    private static Timer timer = null;
    /**
     * The default logger used by every static log call; it is replaced only through
     * setDefaultLogger.
     */
    public static Logger out = null;
    /**
     * 1000*60*60*24 = 86,400,000 ms, so the rollover task runs once every 24 hours.
     */
    private static final long fONCE_PER_DAY = 1000 * 60 * 60 * 24;
    private static final int fONE_DAY = 1;
    private static final int fZERO_HOURS = 0;
    private static final int fZERO_MINUTES = 0;
    
    /**
     * Assigned exactly once, in the static block, from SCILogConfigFactory.
     */
    private static final ISCILogConfig logConfig;

    static {
        // The table must exist before doConfigure fills it, and init() must run first so compProps
        // is loaded according to the vendorTag system property.
        loggers = new Hashtable<String, Logger>();
        init();

        String pid = System.getProperty("pid");
        // Only an absent or blank "pid" is replaced, so a value set by the user is kept. At this
        // point findRealPID's first attempt cannot parse the blank property and moves on to the
        // other sources.
        if ((pid == null) || (pid.trim().length() == 0)) {
            System.setProperty("pid", LogService.getPID());

        }

        Properties props = Manager.getProperties("logService");
        if (props == null) {
            // With no "logService" set, the loggers are configured from the default property set
            // instead.
            props = Manager.getProperties();
        }

        logConfig = SCILogConfigFactory.newConfig();
        // doConfigure registers loggers into the table and returns the name of the default one.
        // The default logger `out` is whatever the table holds under that name.
        String defaultLog = logConfig.doConfigure(props, loggers);
        
        out = loggers.get(defaultLog);

        rollTask = new RolloverTask();
        // The true argument makes the Timer thread a daemon, so it does not keep the JVM alive.
        // The first run is at the next local midnight, and fixed-rate scheduling runs late
        // executions in quick succession to catch up.
        timer = new Timer(true);
        timer.scheduleAtFixedRate(rollTask, getTomorrowMidnight(), fONCE_PER_DAY);
    }

    /**
     * Replaces any logger already registered under the name without closing it.
     */
    public static void registerLogger(String name, Logger l) {
        loggers.put(name, l);
    }

    public static final ISCILogLevelMap getLogLevelMap() {
        return logConfig.getLogLevelMap();
    }

    /**
     * Calling this static method forces the static block to run. It only warns if that left no
     * default logger.
     */
    public static void initialize() {
        if (out == null) {
            System.err.println("WARNING: default logger is not initialized");
        }
    }

    /**
     * Adds one day and then rebuilds the date at 00:00. For example, 15:20 on 31 March becomes 1
     * April 00:00:00 local time; seconds and milliseconds are zero because that constructor clears
     * the remaining fields.
     */
    private static Date getTomorrowMidnight() {
        Calendar tomorrow = new GregorianCalendar();
        tomorrow.add(Calendar.DATE, fONE_DAY);
        Calendar result = new GregorianCalendar(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE), fZERO_HOURS, fZERO_MINUTES);
        return result.getTime();
    }

    /**
     * Builds a logger but does not add it to the table; refreshLogger does the registering.
     */
    public static Logger setupLogger(Properties props, String name) {
        return logConfig.setupLogger(props, name);
    }

    public static final Logger defaultLogger() {
        return out;
    }

    /**
     * An unknown id leaves the current default logger in place.
     */
    public static void setDefaultLogger(String logid) {
        Logger l = loggers.get(logid);
        if (l != null) {
            out = l;
        }
    }

    public static void setDefaultLogger(Logger l) {
        if (l != null) {
            out = l;
        }
    }

    /**
     * Reloads "logService" from disk and derives logger names from keys. For example,
     * "serverlog.loglevel" gives "serverlog". Only names not already in the table are built, so
     * existing loggers keep their old settings after a refresh.
     */
    public static void refreshLogger() {
        Manager.refreshPropertiesFromDisk("logService");

        Properties props = Manager.getProperties("logService");
        if (props != null) {
            String name = null;
            for (Enumeration en = props.keys(); en.hasMoreElements();) {
                name = (String) en.nextElement();
                // Keys with no dot or a leading dot are skipped.
                if (name.indexOf('.') > 0) {
                    name = name.substring(0, name.indexOf('.'));
                    if (!loggers.containsKey(name)) {
                        Logger l = LogService.setupLogger(props, name);
                        if (l != null) {
                            loggers.put(name, l);
                        }
                    }
                }
            }
        }
    }

    public static final boolean isLogger(String logid) {
        // The null check matters because Hashtable.containsKey throws on a null key.
        if ((logid != null) && (loggers.containsKey(logid))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the id; on a miss it reloads the properties from disk and tries again. If the id is
     * still missing it falls back to the logger named by "defaultlog", or to "systemlogger" when
     * there is no "logService" set. The result can be null if that fallback name is not
     * registered.
     */
    public static final Logger getLogger(String logid) {
        if (logid == null) {
            return null;
        }
        Logger ret = null;
        Object o = loggers.get(logid);
        if (o == null) {
            refreshLogger();
            o = loggers.get(logid);
            if (o == null) {
                System.out.println("FROMLOGSYS: Could not get the logger: " + logid);
                String _defaultLog = null;
                Properties props = Manager.getProperties("logService");
                if (props != null) {
                    System.out.println("FROMLOGSYS: Using the default logger instead");
                    _defaultLog = (String) props.get("defaultlog");
                } else {
                    System.out.println("FROMLOGSYS: Using the system logger instead");
                    _defaultLog = "systemlogger";
                }
                ret = loggers.get(_defaultLog);
            } else {
                ret = (Logger) o;
            }
        } else {
            ret = (Logger) o;
        }
        return ret;
    }

    /**
     * API to change the default logger logging level permanently
     * 
     * @param level
     */
    public static final void setPermLogLevel(LogLevel level) {
        // Passes level.name(), for example "DEBUG", to the string-based writer.
        writePermLogLevel(level.name());
    }

    /**
     * API to change the default logger logging level permanently
     * 
     * @param level
     */
    public static final void setPermLogLevel(String level) {
        writePermLogLevel(level);
    }

    /**
     * API to change the specified logger logging level permanently
     * 
     * @param level
     */
    public static final void setPermLogLevel(String logger, LogLevel level) {
        writePermLogLevel(logger, level.name());
    }

    /**
     * API to change the specified logger logging level permanently
     * 
     * @param level
     */
    public static final void setPermLogLevel(String logger, String level) {
        writePermLogLevel(logger, level);
    }

    /**
     * this method write the log level option to the system overrides file
     * 
     * @param level
     */
    private static void writePermLogLevel(String logger, String level) {
        // Works on the key "<logger>.loglevel", for example "serverlog.loglevel". The in-memory
        // property and the "system_overrides" set change only when the key already exists. The
        // live logger is updated whenever the "logService" set is present.
        String modifiedPropName = logger + ".loglevel";
        String existingValue = Manager.getProperty("logService", modifiedPropName);
        if (existingValue != null) {
            Manager.setProperty("logService", modifiedPropName, level);
        }

        Properties props = Manager.getProperties("logService");
        if (props != null) {
            if (existingValue != null) {
                // Manager builds an override set from the current "logService" properties with
                // only this key changed, and it is stored as "system_overrides".
                Properties overrideProps = Manager.generateOverridePropertiesWithModified("logService", props, modifiedPropName, level);
                Manager.setProperties("system_overrides", overrideProps, true);

            }

            // getLogger may fall back to the default logger for an unknown name, so the new level
            // can land on that fallback logger.
            Logger cachedLogger = getLogger(logger);
            cachedLogger.logLevel(level);
        }

    }

    /**
     * Resolves the default logger's name from "defaultlog"; nothing happens if the set or that
     * property is missing.
     */
    private static void writePermLogLevel(String level) {
        Properties props = Manager.getProperties("logService");
        if (props != null) {
            String defaultLog = props.getProperty("defaultlog");
            if (defaultLog != null) {
                writePermLogLevel(defaultLog, level);
            }
        }

    }

    /**
     * change the rollover interval for the default logger
     * 
     * @param interval
     */
    public static final void setPermInterval(int interval) {
        // The int becomes text here, for example 7 becomes "7", and is parsed back with
        // Integer.parseInt before being applied.
        writePermInterval(String.valueOf(interval));
    }

    /**
     * change the rollover interval for the specified logger
     * 
     * @param interval
     */
    public static final void setPermInterval(String logger, int interval) {
        writePermInterval(logger, String.valueOf(interval));
    }

    /**
     * this method write the rollover option to the system overrides file
     * 
     * @param interval
     */
    private static void writePermInterval(String logger, String interval) {
        // Stored under "<logger>.maxlogsize" and applied through setMaxLogSize, using the same
        // exists-then-persist rule as the log level.
        String modifiedPropName = logger + ".maxlogsize";
        String existingValue = Manager.getProperty("logService", modifiedPropName);

        if (existingValue != null) {
            Manager.setProperty("logService", modifiedPropName, interval);
        }

        Properties props = Manager.getProperties("logService");

        if (props != null) {
            if (existingValue != null) {
                Properties overrideProps = Manager.generateOverridePropertiesWithModified("logService", props, modifiedPropName, interval);
                Manager.setProperties("system_overrides", overrideProps, true);

            }

            Logger cachedLogger = getLogger(logger);
            cachedLogger.setMaxLogSize(Integer.parseInt(interval));
        }

    }

    private static void writePermInterval(String interval) {
        Properties props = Manager.getProperties("logService");
        if (props != null) {
            String defaultLog = props.getProperty("defaultlog");
            if (defaultLog != null) {
                writePermInterval(defaultLog, interval);
            }
        }

    }

    /**
     * change log file location permanently for server log
     * 
     * @see Manager
     */
    public static final void setPermLocation(String location) {
        writePermLocation(location);
    }

    /**
     * change log file location permanently for server log
     * 
     * @see Manager
     */
    public static final void setPermLocation(String logger, String location) {
        writePermLocation(logger, location);
    }

    /**
     * this method write the location option to the system overrides file
     * 
     * @param location
     */
    private static void writePermLocation(String logger, String location) {
        // Stored under "<logger>.logfilename". The live logger is reopened at the new location
        // through open().
        String modifiedPropName = logger + ".logfilename";
        String existingValue = Manager.getProperty("logService", modifiedPropName);
        if (existingValue != null) {
            Manager.setProperty("logService", modifiedPropName, location);
        }

        Properties props = Manager.getProperties("logService");
        if (props != null) {
            if (existingValue != null) {
                Properties overrideProps = Manager.generateOverridePropertiesWithModified("logService", props, modifiedPropName, location);
                Manager.setProperties("system_overrides", overrideProps, true);
            }

            Logger cachedLogger = getLogger(logger);
            cachedLogger.open(location);
        }

    }

    private static void writePermLocation(String location) {
        Properties props = Manager.getProperties("logService");
        if (props != null) {
            String defaultLog = props.getProperty("defaultlog");
            if (defaultLog != null) {
                writePermLocation(defaultLog, location);
            }
        }

    }

    /**
     * These forwarding methods call the default logger `out` directly, with no null check, unlike
     * logOn.
     */
    public static final void logLevel(LogLevel level) {
        out.logLevel(level);
    }

    public static final void logLevel(String level) {
        out.logLevel(level);
    }

    public static final String getLogLevel() {
        return out.getLogLevel();
    }

    /**
     * Returns false when no default logger exists, so callers can test a level before building a
     * message.
     */
    public static final boolean logOn(LogLevel level) {
    	if(out!=null)
    		return out.logOn(level);
    	else
    		return false;
    }

    public static final void log(String msg) {
        out.log(msg);
    }

    public static final void log(String scope, String subsystem, String name) {
        out.log(scope, subsystem, name);
    }

    public static final void log(String scope, String subsystem, String name, Object[] params) {
        out.log(scope, subsystem, name, params);
    }

    public static final void logException(Exception excep) {
        // Passes an empty message along with the exception.
        out.logException("", excep);
    }

    public static final void logException(String msg, Exception excep) {
        out.logException(msg, excep);
    }

    public static final void logException(String scope, String subsystem, String name, Exception excep) {
        out.logException(scope, subsystem, name, excep);
    }

    public static final void logException(String scope, String subsystem, String name, Object[] params, Exception excep) {
        out.logException(scope, subsystem, name, params, excep);
    }

    public static final void logDebug(String msg) {
        out.logDebug(msg);
    }

    public static final void logDebug(String scope, String subsystem, String name) {
        out.logDebug(scope, subsystem, name);
    }

    public static final void logDebug(String scope, String subsystem, String name, Object[] params) {
        out.logDebug(scope, subsystem, name, params);
    }

    public static final void logDebug(Exception excep) {
        // Only excep.toString() is logged, so no stack trace is written.
        out.logDebug(excep.toString());
    }

    public static final void logDebug(String msg, Exception excep) {
        // The two parts are joined with no separator, for example "failed" and
        // "java.io.IOException: x" give "failedjava.io.IOException: x".
        out.logDebug(msg + excep.toString());
    }

    public static final void logWarn(String msg) {
        out.logWarn(msg);
    }

    public static final void logWarn(String scope, String subsystem, String name) {
        out.logWarn(scope, subsystem, name);
    }

    public static final void logWarn(String scope, String subsystem, String name, Object[] params) {
        out.logWarn(scope, subsystem, name, params);
    }

    public static final void logTiming(String msg) {
        out.logTiming(msg);
    }

    public static final void logTiming(String scope, String subsystem, String name) {
        out.logTiming(scope, subsystem, name);
    }

    public static final void logTiming(String scope, String subsystem, String name, Object[] params) {
        out.logTiming(scope, subsystem, name, params);
    }

    public static final void logError(String msg) {
        out.logError(msg);
    }

    public static final void logError(String scope, String subsystem, String name) {
        out.logError(scope, subsystem, name);
    }

    public static final void logError(String scope, String subsystem, String name, Object[] params) {
        out.logError(scope, subsystem, name, params);
    }

    public static final void logCritical(String msg) {
        out.logCritical(msg);
    }

    public static final void logCritical(String scope, String subsystem, String name) {
        out.logCritical(scope, subsystem, name);
    }

    public static final void logCritical(String scope, String subsystem, String name, Object[] params) {
        out
                .logCritical(scope, subsystem, name, params);
    }

    /**
     * Create new logger by parameters
     * 
     * @param n
     *        - logger name
     * @param l
     *        - logfile name
     */
    public static final void newLogger(String n, String l) {
        // Uses level "ALL", and then max -1 and rotate false through the three-argument overload.
        newLogger(n, l, "ALL");
    }

    /**
     * Create new logger by parameters
     * 
     * @param n
     *        - logger name
     * @param l
     *        - logfile name
     * @param loglevel
     *        - logging level
     */
    public static final void newLogger(String n, String l, String loglevel) {
        newLogger(n, l, loglevel, -1, false);
    }

    /**
     * Create new logger by parameters
     * 
     * @param n
     *        - logger name
     * @param l
     *        - logfile name
     * @param loglevel
     *        - logging level
     * @param max
     *        - maximum log file size
     * @param rotate
     *        - rotate logger
     */
    public static final void newLogger(String n, String l, String loglevel, int max, boolean rotate) {
        // Overwrites any entry with the same name without closing the previous logger.
        Logger lg = logConfig.newLogger(n, l, loglevel, max, rotate);
        loggers.put(n, lg);
    }

    /**
     * remove a logger from logger list
     * 
     * @param l
     *        - logger name
     */
    public static final void removeLogger(String l) {

        // Unknown names are ignored; a found logger is closed before it leaves the table.
        Logger lg = loggers.get(l);
        if (lg == null) {
            return;
        }
        lg.close();
        loggers.remove(l);
    }

    /**
     * Return all loggers in a string array
     * 
     * @return all loggers in a string array
     */
    public static final String[] loggers() {
        // Locking the table uses the same monitor as Hashtable's own methods, so no put or remove
        // can change the size between size() and the end of the key walk.
        synchronized (loggers) {
        int size = loggers.size();

        String[] ary = new String[size];

        Enumeration<String> keys = loggers.keys();
        int i = 0;
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            ary[i] = key;
            i++;
        }

        return ary;
        }
    }

    /**
     * Cached after the first lookup; getPID is synchronized so the lookup runs at most once.
     */
    private static String _pid = null;

    /**
     * Get the PID of the current server.
     * 
     * @return PID
     */
    public static synchronized String getPID() {
        if (_pid == null) {
            java.lang.Integer pid = findRealPID();
            if (pid == null) {
                // The random fallback lies between 65536 and 6619035 and is prefixed with "0", so
                // 123456 becomes "0123456".
                pid = new java.lang.Integer(65536 + ((int) (Math.random() * 6553500)));
                LogLog.debug("Using random number as PID");
                _pid = "0" + pid;
            } else
                _pid = pid.toString();
        }
        return _pid;
    }

    /*
     * Returns the real PID or null if you are extremely unlucky.
     */
    private static java.lang.Integer findRealPID() {
        // Tries each source in turn: the "pid" system property, the runtime MXBean name,
        // /proc/self/stat, the /proc/self link, and then shells. Each step runs only while pid is
        // still null, and every exception is swallowed, so a failure just moves on to the next
        // source.
        java.lang.Integer pid = null;

        // try to get pid from user's system-property
        try {
            // A null or non-numeric property makes parseInt throw, which is caught and leaves pid
            // null.
            pid = Integer.parseInt(System.getProperty("pid"));
            LogLog.debug("Obtained PID from system property");
        } catch (Exception ex) {
        }

        // When running under Sun-java, the runtime name usually equals pid + "@"
        //   + hostname, so just try to get first part.
        if (pid == null) {
            try {
                String name = ManagementFactory.getRuntimeMXBean().getName();
                // For a runtime name like "4321@host", pos is 4 and the prefix "4321" is parsed; a
                // name with no '@' or with '@' first is skipped.
                int pos = name.indexOf('@');
                if (pos > 0) {
                    pid = Integer.parseInt(name.substring(0, pos));
                    LogLog.debug("Obtained PID from RuntimeMXBean");
                }
            } catch (Exception ex) {
            }
        }

        // On many systems reading the virtual file /proc/self/stat will give us our PID
        if (pid == null) {
            try {
                File f = new File("/proc/self/stat");
                if (f.exists()) {
                    FileReader in = new FileReader(f);
                    try {
                        // Reads up to 64 characters and keeps the leading digits, so "4321 (java)
                        // S ..." gives "4321". A non-digit first character leaves the text empty,
                        // Integer.valueOf throws, and the exception is caught.
                        char[] buff = new char[64];
                        int len = in.read(buff);
                        if (len > 0) {
                            StringBuilder ibuff = new StringBuilder();
                            for (int i = 0; i < len; i++)
                                if (Character.isDigit(buff[i]))
                                    ibuff.append(buff[i]);
                                else
                                    break;
                            pid = Integer.valueOf(ibuff.toString());
                            LogLog.debug("Obtained PID from /proc/self/stat");
                        }
                    } finally {
                        in.close();
                    }
                }
            } catch (Exception ex) {
                // Hiding this exception is OK.
            }
        }

        // On some systems reading the virtual file /proc/self will give us a symbolic link with our PID
        if (pid == null) {
            try {
                File f = new File("/proc/self");
                if (f.exists()) {
                    // Resolving the link gives a path like /proc/4321, whose last part "4321" is
                    // parsed.
                    f = f.getCanonicalFile();
                    pid = Integer.parseInt(f.getName());
                    LogLog.debug("Obtained PID from /proc/self");
                }
            } catch (Exception ex) {
                // Hiding this exception is OK.
            }
        }

        // Otherwise hope  shell will answer this query for us.
        if (pid == null) {
            String[] shells = { "bash", "ksh", "sh" };
            for (String shell : shells) {
                try {
                    byte[] buff = new byte[128];
                    // The spawned shell's $PPID is this JVM's process id, because the JVM is its
                    // parent. The first line of up to 128 bytes of output is parsed, and the loop
                    // stops at the first shell that succeeds.
                    Process p = Runtime.getRuntime().exec(new String[] { shell, "-c", "echo $PPID" });
                    int len = p.getInputStream().read(buff);
                    if (len > 0) {
                        String s = new String(buff, 0, len);
                        BufferedReader r = new BufferedReader(new StringReader(s));
                        pid = Integer.parseInt(r.readLine());
                        r.close();
                        LogLog.debug("Obtained PID from " + shell);
                    }
                    p.destroy();
                } catch (Exception ex) {
                }

                if (pid != null)
                    break;
            }
        }

        // Null here makes getPID fall back to a random number.
        return pid;
    } // findRealPID
}
