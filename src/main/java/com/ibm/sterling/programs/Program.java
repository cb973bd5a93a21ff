/*
 * Picks the command script suffix once at class load: .cmd when the OS name starts with Windows,
 * otherwise .sh.
 */
package com.ibm.sterling.programs;

public abstract class Program {

    public static String cmdEnding = ".sh";

    static {
        String os = System.getProperty("os.name");
        String pfx = "Windows";
        if (os.startsWith(pfx)) {
            cmdEnding = ".cmd";
        }
    }
}
