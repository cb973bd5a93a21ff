package com.obbenor.woodstock.osgi.install;

import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.osgi.OSGiManagerRMI;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * This is where we handle deployment of new bundles/jars that are being installed/deployed.
 * 
 * 1) It creates the containers dynamic classpath file and the system bundle classpath file.
 * 2) It stops running containers so that they can pick up changes to OSGi bundles/jars.
 */
public class OSGiDeployer {
    /**
     * These statics are filled only by main(). The instance methods read them, so they are only
     * usable after main has set them.
     */
    private static boolean runningOnWindows = false;

    private static File installDir = null;
    private static File binDir = null;
    private static File propDir = null;
    
    private void createClasspathFiles() throws Exception {
        // Read In dynamic classpath file for AC/SI for container only
        File noappDCL = new File(propDir, "dynamicclasspath.cfg");
        // Read in dynamic classpath file(s) generated for deployed application, i.e. adapter
        File acDCL = new File(propDir, "ACDynamicclasspath.cfg");
        // File that will contain containers dcl
        File contDCL = new File(propDir, "dynamicclasspathAC.cfg");
        // File that will contain jar files that need added to classpath so system bundle can load it
        File sysBCL = new File(propDir, "osgi_system_bundle.cfg");
        File osgiDir = new File(installDir, "osgi");
        File sysDir = new File(osgiDir, "system_bundle");
        // List of entries in dcl file that we should not add
        File excludedJars = new File(propDir, "removeACJars.lst");
        
        // Generate a timestamp that will append to old files
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The 17-digit millisecond timestamp is appended to backups, for example
        // dynamicclasspathAC.cfg.<17 digits>.
        String backupSuffix = sf.format(new Date()).toString(); 
        
        BufferedWriter contDCLFw = null;
        BufferedWriter sysBCLFw = null;
        
        // Backup containers dcl file if it exists
        if (contDCL.exists() == true) {
            // rename file with timestamp
            if (contDCL.renameTo(new File(contDCL.getAbsolutePath() + "." + backupSuffix)) != true) {
                // A failed rename aborts before either output file is opened, so the existing file
                // stays in place.
                throw new Exception("Failed to backup " + contDCL.getAbsolutePath());
            }
        }
        // Backup system bundle cfg file if it exists
        if (sysBCL.exists() == true) {
            // rename file with timestamp
            if (sysBCL.renameTo(new File(sysBCL.getAbsolutePath() + "." + backupSuffix)) != true) {
                throw new Exception("Failed to backup " + sysBCL.getAbsolutePath());
            }
        }
        
        // From here both files are rewritten from scratch. If an exception occurs partway, they
        // stay partly written and the previous content exists only in the backups.
        try {
            // open new containers dcl file for writing
             contDCLFw = new BufferedWriter(new FileWriter(contDCL));
             // open new containers sysbcl file for writing
             sysBCLFw = new BufferedWriter(new FileWriter(sysBCL));
            
             ArrayList dclEntries = new ArrayList();
             
             ArrayList excludeEntries = new ArrayList();
             
             // Application entries are read first, then the container entries, and they are
             // written in that order. A missing AC file or exclude list simply adds nothing.
             if (acDCL.exists()) {
                 dclEntries.addAll(CommonUtils.readFile(acDCL.getAbsolutePath()));
             }
             if (excludedJars.exists()) {
                 excludeEntries.addAll(CommonUtils.readFile(excludedJars.getAbsolutePath()));
             }
             dclEntries.addAll(CommonUtils.readFile(noappDCL.getAbsolutePath()));
             
             String dclFilename;
                
             for(String dclEntry : (ArrayList<String>)dclEntries)
             {
                // Entries are key=path. Lines without '=' are skipped, and the path is everything
                // after the first '='.
                if ((dclEntry != null) && (dclEntry.indexOf("=") >= 0)) {
                    dclFilename = dclEntry.substring(dclEntry.indexOf("=") + 1);
                    // if has filename use it else save
                    if ((dclFilename != null) && (dclFilename.trim().length() > 0)) {
                        //Need to modifiy location of entry thats in Install dir to be in 
                        // osgi/system_bundle dir
                        File dclFile = new File(dclFilename);
                        // Entries whose path does not exist are dropped from both output files.
                        if (dclFile.exists()) {
                            if (!dclFile.isDirectory()) {
                                // A plain file under the install dir is listed with its original
                                // path in osgi_system_bundle.cfg, and its container entry is
                                // repointed. For example, with install dir /opt/si,
                                // "LIB=/opt/si/jar/a.jar" becomes
                                // "LIB=/opt/si/osgi/system_bundle/jar/a.jar". Directories keep
                                // their entry unchanged.
                                if ((dclFile.getAbsolutePath()).contains(installDir.getAbsolutePath())) {
                                    //write this entry to osgi_system_bundle.cfg
                                    sysBCLFw.write(dclFilename);
                                    sysBCLFw.newLine();
                                    // change full path name to system bundle dir
                                    dclEntry = dclEntry.substring(0, dclEntry.indexOf("=") + 1);
                                    dclEntry = dclEntry + dclFile.getAbsolutePath().replace(installDir.getAbsolutePath(),sysDir.getAbsolutePath());
                                }
                            }
                            // Exclusion is tested on the possibly rewritten entry, as a substring
                            // match.
                            if(includeToACDCL(dclEntry, excludeEntries))
                            {
                                contDCLFw.write(dclEntry);
                                contDCLFw.newLine();
                            }
                        }
                    }
                }
             }
             
             contDCLFw.flush();
             sysBCLFw.flush();
            
        } finally {
             // Flush file
             if (contDCLFw != null) {
                // Flush and close each have their own try, so a failure on one still lets the
                // other file be closed.
                try {
                    contDCLFw.flush();
                } catch(Exception e) {
                    System.err.println("Failed to flush containers DCL file when closing");
                    e.printStackTrace();
                }
                try {
                    contDCLFw.close();
                } catch(Exception e) {
                    System.err.println("Failed to close containers DCL file.");
                    e.printStackTrace();
                }
             }
            
            // Flush sysbcl
             if (sysBCLFw != null) {
                try {
                    sysBCLFw.flush();
                } catch(Exception e) {
                    System.err.println("Failed to flush containers system bundle cfg file when closing");
                    e.printStackTrace();
                }
                try {
                    sysBCLFw.close();
                } catch(Exception e) {
                    System.err.println("Failed to close containers system bundle cfg file.");
                    e.printStackTrace();
                }
             }
        }
    }
    
    /**
     * Up means the RMI lookup succeeded and systemJNDI() returned. A null lookup makes that call
     * throw, which is caught, so the result is false.
     */
    private boolean isContainerUp(String nodeName, File containerDir) throws Exception {
       boolean isUp = false;
       OSGiManagerRMI omr = null;
       try {
           omr = (OSGiManagerRMI)JNDIService.lookupRMI("OSGiManager_" + nodeName, nodeName);
           if (omr != null) {
               // Going to try and verify that we can do something with the RMI, so assume that the process is still vaild/up
               isUp = true;
           }
           //Call to see if definately up
           omr.systemJNDI();
       } catch(Exception e) {
           //Container is stopped or RMI is not available
           isUp = false;
       }
       
       return isUp;
   }
    
    private void waitForStop(String nodeName, File containerDir) throws Exception {
        boolean containerStopped = false;
        int attemptCount = 0;
        
        // At most 10 checks 500 ms apart, about 5 seconds, before giving up with an exception.
        while((containerStopped == false) && (attemptCount < 10)) {
            if(isContainerUp(nodeName, containerDir) == true) {
                //Sleep and check again
                Thread.sleep(500);
            } else {
                containerStopped = true;
            }
            attemptCount++;
        }
        
        if (containerStopped == false) {
            throw new Exception("Container failed to stop: " + nodeName);
        }
    }
    
    private void stopContainer(String nodeName, File containerDir) throws Exception {
        // The number is the text after the last "AC", for example "node1AC12" gives "12". The
        // Windows script gets the full name, and the Unix script gets only the number.
        String nodeNum = nodeName.substring(nodeName.lastIndexOf("AC") + "AC".length());
        System.err.println("Stopping running container during install: " + nodeName + " with number: " + nodeNum);
        
        String shellCommandStr = null;
        Process shellProcess = null;
        
        File shellScript = null;
        // Stop running container
        if (runningOnWindows == true) {
            shellScript = new File(binDir, "stopContainerWindowsService.cmd");
            if (shellScript.exists() && shellScript.canRead()) {
                shellCommandStr = "call \"" +  shellScript.getAbsolutePath() + "\" " + nodeName + " > NUL 2>&1";
            } 
        } else {
            shellScript = new File(binDir, "stopContainer.sh");
            if (shellScript.exists() && shellScript.canRead()) {
                shellCommandStr = "'" + shellScript.getAbsolutePath() + "' " +  nodeNum + " > /dev/null 2>&1";
            } 
        }
                
        // If the script is missing or unreadable, nothing runs, nothing is waited for, and no
        // error is raised.
        if (shellCommandStr != null)
        {
            // Start command
            // The redirections need a shell to read them.
            shellProcess = Runtime.getRuntime().exec(runningOnWindows ? new String[] {"cmd", "/c", shellCommandStr}
                    : new String[] {"/bin/sh", "-c", shellCommandStr});
            // Blocks until the script exits. A non-zero status throws before waiting for the
            // container to stop.
            if (shellProcess.waitFor() != 0) {
                throw new Exception("Failed to shutdown active container, " + nodeName);
            }
            shellCommandStr = null;
            
            waitForStop(nodeName, containerDir);
        }
    }
        
    private void stopContainers() throws Exception {
        // For each container get name/num and stop the running container
        // find all properties directories that match AC[1-9][0-9]* names
        // We do not use node.properties file since the containers may not be running so we need to find 
        //   directories that exist for containers
        File[] containerDirs = propDir.listFiles(new ContainerPropDirFileFilter());
        String nodeName = null;
        for (int filenum = 0; filenum < containerDirs.length; filenum++) {
            File containerDir = containerDirs[filenum];
            nodeName = containerDir.getName();
            // Each container is handled separately, so one failure is logged and the rest are
            // still checked.
            try {
                System.err.println("Check if up and stop if it is.");
                if (isContainerUp(nodeName, containerDir)) {
                    stopContainer(nodeName, containerDir);
                }
            } catch (Exception e) {
                System.err.println("Failed to stop container that may be running.  Container should be bounced to pickup newly installed changes.");
                e.printStackTrace();
            }
        }
        
    }
        
    private boolean includeToACDCL(String entry, ArrayList excludedList) {
        boolean include = true;
        
        if (excludedList != null && excludedList.size() > 0) {
            for (Iterator iterator = excludedList.iterator(); iterator.hasNext();) {
                String excludedEntry = (String) iterator.next();
                if (entry.contains(excludedEntry)) {
                    include = false;
                    break;
                }
            }
        }
        
        return include;
    }
    private class ContainerPropDirFileFilter implements FilenameFilter {
        Pattern regExPattern = null;

        public ContainerPropDirFileFilter() {
            // The whole name must end in "AC" plus a number without a leading zero. "node1AC12"
            // matches, while "AC0" and "AC01" do not.
            regExPattern = Pattern.compile(".*AC[1-9][0-9]*");
        }
        
        @Override
        public boolean accept(File dir, String name) {
            return (regExPattern.matcher(name).matches()
                    && dir.isDirectory());
        }
    }    
    public static void main(String[] args) {
        OSGiDeployer deployer = new OSGiDeployer();
        try {
            //Use default system properties in installer
            installDir = new File(Manager.getProperties("si_config").getProperty("INSTALL_DIR", "."));
            if (installDir.exists() == false || installDir.isDirectory() == false) {
                throw new Exception("INSTALL_DIR did not exist");
            }    
            binDir =  new File(Manager.getProperties("si_config").getProperty("BIN_DIR", "."));
            if (binDir.exists() == false || binDir.isDirectory() == false) {
                throw new Exception("BIN_DIR did not exist");
            }    
            propDir = new File(Manager.getProperties("si_config").getProperty("PROP_DIR", "."));
            if (propDir.exists() == false || propDir.isDirectory() == false) {
                throw new Exception("PROP_DIR did not exist");
            }    
            
    
            // Only a case-insensitive "true" selects the Windows stop script.
            String runningOnWindowsStr = Manager.getProperties("si_config").getProperty("WINDOWS", "false");
            if ("true".equalsIgnoreCase(runningOnWindowsStr)) {
                runningOnWindows = true;
            }
            
            // The classpath files are written before containers are stopped. If writing fails, no
            // container is stopped.
            deployer.createClasspathFiles();
            
            deployer.stopContainers();
        } catch (Throwable t) {
            System.err.println("Failed to run OSGi Deployer step due to error:" + t.getMessage());
            t.printStackTrace();
            // Any Throwable ends here with exit status 1 passed to exitForJVMBug.
            CommonUtils.exitForJVMBug(1);
        }
    }

}
