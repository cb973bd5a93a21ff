/*
 * Sends log output to standard output instead of a file: open and close do nothing, and write
 * prints one timestamped line followed by any stack trace.
 */
package com.obbenor.woodstock.util.frame.log;

import java.sql.Timestamp;
import java.util.Vector;

// Logger that writes straight to System.out.
public class SystemLog extends Logger {
    @Override
    public void open(String file) {
        // unneeded
    }

    @Override
    public String getFilename() {
        // No file backs this logger, so there is no name to return.
        return null;
    }

    @Override
    public Vector getLoggerData() {
        return null;
    }

    @Override
    public void close() {
        // unneeded
    }

    @Override
    public void write(String prefix, String text, Throwable t) {
        Timestamp date = new Timestamp(System.currentTimeMillis());
        // Holding the System.out lock keeps the line, the trace and the flush together, so another
        // thread's output to it cannot land between them.
        synchronized(System.out) {
            System.out.println("[" + date + "] " + prefix + " " + text);
            if (t != null)
                t.printStackTrace(System.out);
            System.out.flush();
        }
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer("Logger\n");
        s.append("Filename: System.out");
        s.append("\nlogLevel: "); s.append(msgDetail); s.append("\n");
        return s.toString();
    }
}
