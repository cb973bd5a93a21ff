package com.obbenor.woodstock.translator.util;

import java.lang.reflect.Method;

/**
 * Workaround for hangs on exiting the JVM.
 * If com.obbenor.woodstock.util.Util is on the classpath, then reflection
 * will be used to make the effective call to Runtime.exit() on its behalf.
 * Otherwise, a direct call is made.
 */
public class Util {
    private static String className = "com.obbenor.woodstock.util.Util";

    private static Class woodstockUtilClass;

    static {
        try {
	    // Any value of forceNoWoodstock other than "no" skips the class lookup. The class then
	    // stays null and exits go straight to Runtime.exit.
	    if (System.getProperty("forceNoWoodstock", "no").equals("no"))
                woodstockUtilClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            woodstockUtilClass = null;
        }
    }

    /**
     * Workaround for JVM bug when using System.exit.
     *
     * @param exitStatus the exit status
     */
    public static void exitForJVMBug( int exitStatus ) {
        if ( woodstockUtilClass != null ) {
            try {
                Class c;
                if ( (c = Class.forName( "com.obbenor.woodstock.util.Util" )) != null ) {
                    Method m;
                    if ( (m = c.getMethod( "exitForJVMBug",new Class[]{ int.class } )) != null ) {
                        m.invoke( null, new Object[]{ new Integer( exitStatus ) } );
                    }
                }
            }
            catch ( Exception e ) {
                // fall back to the direct exit below
            }
        }
        // Reached whenever the reflective call returns normally or throws, so the direct exit
        // still runs in both cases.
        Runtime.getRuntime().exit( exitStatus );
    }
     public static void exitForJVMBug() {
	exitForJVMBug(0);
    }
     /* -------------------------------------------------------------------- 
       * $heapStats
       *
       * Use this to obtain the current state of the JVM heap in bytes.
       */ 
      public static final String dumpHeapStats() { 
 	// Heap size is the memory the JVM has currently allocated, not its maximum. Free is the unused
 	// part of that amount.
 	StringBuffer sb = new StringBuffer(); 

 	sb.append("[heap size = "); 
 	sb.append(Runtime.getRuntime().totalMemory()); 
 	sb.append(", free = "); 
 	sb.append(Runtime.getRuntime().freeMemory()); 
 	sb.append("]"); 

       return sb.toString(); 
      } 

    private static final String stackTrace() {
        return stackTrace("Stack Dump");
    }
    /**
     * The exception is created only to capture the current call stack as text. It is never thrown.
     */
    private static final String stackTrace(String message) {
        java.io.ByteArrayOutputStream baos =
            new java.io.ByteArrayOutputStream();
        java.io.PrintStream ps =
        new java.io.PrintStream(baos);
        new Exception(message).printStackTrace(ps);
        return baos.toString();
    }
}
