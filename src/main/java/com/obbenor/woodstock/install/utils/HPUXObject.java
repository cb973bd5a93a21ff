/*
 * Lazily created singleton describing this Unix variant: getObject stores it in the shared
 * osObjectInstance field, and the class supplies a disk-space command and a patch warning.
 */
package com.obbenor.woodstock.install.utils;

public class HPUXObject extends UnixObject
{    
    
    private HPUXObject()                           /* singleton  */
    {
        // Nothing to do.
    }
    
    public static synchronized HPUXObject getObject()
    {
        if (osObjectInstance == null)
            osObjectInstance = new HPUXObject();
        return (HPUXObject) osObjectInstance;
    }

    public int currOs() { return 0; }
    
    protected String getDiskSpaceCmd(String installDir)
    {
        // Pipes df -b output through cut, keeping the text after the first ')', then prints its
        // second whitespace-separated field.
        return "/usr/bin/df -b " + installDir +"| cut -f 2 -d ')' | awk '{print $2}' ";
    }

    public void verifyPatches(InstallMatrixUtil matrixUtil)
    {
        // Only prints a warning; nothing about the system is checked.
        System.out.println("WARNING:  You must ensure that all of the HP-UX OS patches");
        System.out.println("          required to run Java are installed before continuing");
        System.out.println("");
        System.out.println("          Please visit the HP Java Home Page, and verify");
        System.out.println("          all required patches are installed");
        System.out.println("");
    }
}
