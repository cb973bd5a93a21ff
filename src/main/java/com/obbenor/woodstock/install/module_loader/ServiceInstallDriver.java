/*
 * Runs a service package install from command-line flags and a properties config file, and returns
 * 0 on success or -1 when any step throws. doIt fills in default config paths, lets keys in the
 * config file adjust the checksum, dump and database flags, and may load a callable implementation
 * by reflection to check the passphrase and repair database checksums. It then stores license
 * flags back into the config file, installs vendor files and entities, installs the packages
 * through ServiceInstall, builds Javadocs and initializes checksums. The finally block resets
 * database property management in the config file, whether the run succeeded or failed.
 */
package com.obbenor.woodstock.install.module_loader;

import com.obbenor.woodstock.install.EncryptionUtils;
import com.obbenor.woodstock.install.interfaces.ICallable;
import com.obbenor.woodstock.install.interfaces.IXAPIProcess;
import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.install.utils.IInstallG;
import com.obbenor.woodstock.install.utils.ProcessEntities;
import com.obbenor.woodstock.install.utils.UpdateVendors;
import com.obbenor.woodstock.ldr.DynamicClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;

public class ServiceInstallDriver {

    /**
     * Default file names joined to configDir when -c, -a or -v is absent; for example "-D
     * /opt/cfg" with no -c gives "/opt/cfg" + File.separator + "sandbox.cfg".
     */
    public static String defaultSiCfgFile = "sandbox.cfg";
    public static String defaultAppserverCfgFile = "weblogicsetup";
    public static String defaultVendorFile = "vendorjars";
    public static String patchUpdate = "false";

    /**
     * Ends the JVM with doIt's result, which is 0 or -1, because every nonzero step result in doIt
     * is followed by a throw that the catch turns into -1.
     */
    public static void main(String[] args) {
        ServiceInstallDriver sid = new ServiceInstallDriver();
        int exitValue = sid.doIt(args);
        System.exit(exitValue);
    }

    /**
     * Same run as main, but the result is returned instead of ending the JVM, so an embedding
     * caller keeps running.
     */
    public static int callable(String[] args) {
        ServiceInstallDriver sid = new ServiceInstallDriver();
        return sid.doIt(args);
    }

    private int doIt(String args[]) {

        String sicfgFile = null;
        String silentFile = null;
        String appserverCfgFile = null;
        String vendorFile = null;
        String configDir = ".";
        String servicePackageJar = null;
        String passPhrase = null;

        boolean installAllSvcs = false;
        boolean backupMungedFiles = false;
        boolean testPackage = false;
        boolean forcePackage = false;
        boolean nochecksum = false;
        boolean skipJavadocs = false;
        boolean dumpChecksumObj = false;
        // Starts true; only NODB=true or REINIT_DB=false in the config file can clear it.
        boolean reinitDb = true;
        boolean useDb = true;
        boolean skipEntityDeploy = false;//skip entity deployment
        int exitValue = 0;
        try {
        // Flags are parsed only when there are at least four arguments; with fewer, usage is
        // printed and the run still continues with every path defaulted under ".". A flag that
        // takes a value reads the following argument, and the loop then also visits that argument
        // as a possible flag.
        if (args.length >= 4) {
            for (int i=0; i<args.length; i++) {
                if (args[i].equals("-c")) {
                    sicfgFile = args[i+1];
                }
                else if (args[i].equals("-a")) {
                    appserverCfgFile = args[i+1];
                }
                else if (args[i].equals("-f")) {
                    silentFile = args[i+1];
                }
                else if (args[i].equals("-v")) {
                    vendorFile = args[i+1];
                }
                else if (args[i].equals("-D")) {
                    configDir = args[i+1];
                }
                else if (args[i].equals("-b")) {
                    servicePackageJar = args[i+1];
                }
                else if (args[i].equals("-A")) {
                    installAllSvcs = true;
                }
                else if (args[i].equals("-backupfiles")) {
                    backupMungedFiles = true;
                }
                else if (args[i].equals("-tests")) {
                    testPackage = true;
                }
                else if (args[i].equals("-force")) {
                    forcePackage = true;
                }
                else if (args[i].equals("-nochecksum")) {
                    nochecksum = true;
                }
                else if (args[i].equals("-dumpChecksumObj")) {
                    dumpChecksumObj = true;
                }
                else if (args[i].equals("-noprerequisitecheckfailure")) {
                    // Recorded as a JVM system property rather than a local variable, so code that
                    // reads system properties later sees it.
                    System.setProperty("noprerequisitecheckfailure","true");
                }
                else if (args[i].equals("-passphrase")) {
                    passPhrase = args[i+1];
                }
                else if(args[i].equalsIgnoreCase("-skipjavadocs")) {
                    skipJavadocs = true;
                }
            }
        }
        else {
            System.out.println("Usage:\njava ServiceInstallDriver\n" +
                               "\t -c <path to sandbox.cfg>\n" + "\t -f <path to silent install file>\n"
                               + "\t -a <path to weblogicsetup>\n" + "\t -v <path to vendorjars>\n"
                               + "\t -D <path to find all 3 config files>\n" + "\t\tdir will be prepended to all 3 config\n"
                               + "\t\tfilenames supplied. (or defaults)\n" + "\t -b service bundle jar\n"
                               + "\t -backupfiles\n" + "\t -force\n"
                               + "\t -passphrase passphrase\n"
                               + "\t -nochecksum");

        }
        // Defaults are applied after parsing, so a -D given anywhere in the arguments affects all
        // three paths.
        if (sicfgFile == null)
            sicfgFile = configDir + File.separator + defaultSiCfgFile;
        if (appserverCfgFile == null) {
            appserverCfgFile = configDir + File.separator + defaultAppserverCfgFile;
        }
        if (vendorFile == null) {
            vendorFile = configDir + File.separator + defaultVendorFile;
        }

            HashMap svcsNeeded = new HashMap();
            PackageExploder pe = new PackageExploder();
            ServiceInstall si = new ServiceInstall();
            Properties props = null;
            props = si.getProperties(sicfgFile);
            // The config file can only turn checksum skipping on; a value of "TRUE" or "true" sets
            // it, and any other value leaves the command-line choice alone.
            String noChecksumFlag = props.getProperty("NO_CHECKSUM_CHECKS");
            if (noChecksumFlag != null && "true".equalsIgnoreCase(noChecksumFlag)) {
                nochecksum = true;
            }

            // The command-line flag wins, so the config key is read only when -dumpChecksumObj was
            // not given.
            if (!dumpChecksumObj) {
                String dumpChecksumObjStr = props.getProperty("DUMP_CHECKSUM_OBJ");
                if (dumpChecksumObjStr != null && "true".equalsIgnoreCase(dumpChecksumObjStr)) {
                    dumpChecksumObj = true;
                    if (IInstallG.DEBUG) {
                        System.out.println("ServiceInstallDriver.doIt() dumpChecksumObj: " + dumpChecksumObj);
                    }
                }

            }

			String noDB =  props.getProperty("NODB");
            if (IInstallG.DEBUG) System.out.println("ServiceInstallDriver.doIt() noDb: " + noDB);

			if ((noDB != null) && (noDB.length() > 0) && noDB.equalsIgnoreCase("true")) {
                //If no database mode do not try to initialize the database
				//for checksum calculations
    			useDb = false; 
                if (IInstallG.DEBUG) System.out.println("ServiceInstallDriver.doIt() useDb: " + useDb);
			}

            String reinitDB = props.getProperty("REINIT_DB");
            if (IInstallG.DEBUG) System.out.println("REINIT_DB: " + reinitDB);
			// reinitDb is cleared when REINIT_DB is non-empty and either NODB mode is on or the
			// value is "false". With NODB=true and no REINIT_DB, useDb is false but reinitDb stays
			// true, and InitDBChecksum later receives true, true for those two arguments.
			if ((reinitDB != null) && (reinitDB.length() > 0)) {
				if (!useDb || reinitDB.equalsIgnoreCase("false")) {
    				reinitDb = false;
    			}	
			}

			// get the passphrase from the silentfile if one isn't given at the command line
			if ((null == passPhrase) && (null != silentFile)) {
                // A -passphrase argument takes precedence, and the silent file is read only when
                // -f was given.
                passPhrase = getPassPhraseFromSilentFile(silentFile);
                System.out.println("ServiceInstallDriver getting passPhrase");
			}
            
            ICallable iCmd = null;
            // Only load BaseCallableImpl if we are using a database
            if ( useDb ) {
                
                // A failed reflective load is only printed, which leaves iCmd null and skips
                // passphrase validation.
                try {
                	String s = "com.obbenor.woodstock.install.utils.BaseCallableImpl";
                    iCmd = (ICallable) Class.forName(s).newInstance();
                } catch (Exception e) {
                    System.out.println("BaseCallableImpl class is not available. Skipping it");
                }
                
                if (iCmd != null) {
                	if (passPhrase != null) {
                        System.out.println("ServiceInstallDriver passPhrase is not null.");
                		iCmd.setPassphrase(passPhrase.getBytes());
                	}

                    System.out.println("ServiceInstallDriver iCmd is not null");
                    
                    // A false result throws, which the outer catch turns into exit value -1 before
                    // anything is installed.
                    if(!iCmd.validateSystemPassphrase("")) {
                        System.out.println("ServiceInstallDriver Failed to validate the system passphrase");//If the entered passphrase is wrong, then an exception is thrown
                        throw new Exception("ICallable.validateSystemPassphrase() -> Failed to validate the system passphrase. Incorrect Passphrase Entered!");
                    }
                }
            }

            //update the config file for license configurations
            updateLicenseConfigurations(sicfgFile, props);
            
            // This directory is passed to addVersionInfo and to UpdateVendors.Install.
            String tempSvcInstallDir = si.getSveInstallDir(props, servicePackageJar, testPackage);
            
            //add version info during SI
            si.addVersionInfo(tempSvcInstallDir, sicfgFile);
            
            //process entities...
            if (pe.hasEntities(servicePackageJar, sicfgFile, testPackage)){
                // A non-zero result ends the run with exit value -1 before any entity is processed.
                exitValue = UpdateVendors.Install(props, tempSvcInstallDir, false);
                if (exitValue != 0) {
                    throw new ServiceInstallException("UpdateVendors.Install() -> Failed while installing vendor files");
                }
                // add option to skip entity deployment..
                if(!skipEntityDeploy) { 
                    System.out.println("Process Entity in ServiceInstallDriver...");
                    new ProcessEntities().processEntities(sicfgFile);
                }
                else {
                    System.out.println("Skipping Process Entity...");
                }
            }

            // add the entities jar path to the classpath
            addEntitiesToClasspath();
            
            // Set the DumpChecksumObj flag
            si.setDumpChecksumObj(dumpChecksumObj);

            // When useDb is true, iCmd can only be null here if the earlier load failed, so this
            // tries the reflective load once more.
            if(  useDb && reinitDb ) {
                
            	// Create an instance of the ICallable interface if it has not
            	// already been instantiated, i.e. iCmd is null.
            	if ( iCmd == null ) {
                    try {
                    	String s = "com.obbenor.woodstock.install.utils.BaseCallableImpl";
                        iCmd = (ICallable) Class.forName(s).newInstance();
                    } catch (Exception e) {
                        System.out.println("BaseCallableImpl class is not available. Skipping it");
                    }
            	}
                
                // To not force the SI to fail if the interface is not available
                // check if the ICallable instance is not null before using it.
                if ( iCmd != null ) {
                    
                    // If we are skipping checksum validations then we must
                    // tell the ICallable interface that we want to skip it.
                    if( nochecksum ) {
                        // With checksums skipped, the callable is told to ignore them; otherwise
                        // two fix passes run in order, and a nonzero result from either one throws
                        // and ends the run with -1.
                        iCmd.setIgnoreChecksum(true);
                    }
                    else {
                        exitValue = iCmd.FixDBChecksum(true);
                        if (exitValue != 0) {
                            throw new ServiceInstallException("ICallable.FixDBChecksum() -> Failed while fixing resouce checksum");
                        }
                    
                        exitValue = iCmd.FixMissingDBChecksum(true, false);
                        if (exitValue != 0) {
                            throw new ServiceInstallException("ICallable.FixMissingDBChecksum() -> Failed while fixing missing resouce checksum");
                        }
                        System.out.println("Finish DB Checksum fixes.");
                    }
                }
            }//End if ( useDb && reinitDb ) 

            //Install all packages (if they meet requirements)
            boolean okToInstallPackage;             
            // The two calls differ only in whether passPhrase is passed; all other arguments are
            // the same.
            if (passPhrase != null) { 
                okToInstallPackage = si.install(sicfgFile, appserverCfgFile, vendorFile, servicePackageJar, svcsNeeded,
								                true, installAllSvcs, backupMungedFiles,
								                testPackage, forcePackage, silentFile, nochecksum, passPhrase, true);
             }
            else {
                okToInstallPackage = si.install(sicfgFile, appserverCfgFile, vendorFile, servicePackageJar, svcsNeeded,
								                true, installAllSvcs, backupMungedFiles,
								                testPackage,forcePackage, silentFile, nochecksum, true);
            }

            // Javadocs are built only when ServiceInstall reports that XAPI content was processed
            // and -skipjavadocs was not given.
            if (si.processedXapi() && !skipJavadocs) {
				handleJavadocs(props);
			}
			
			// The patch event logger is stopped before checksum initialization, after all
			// installing is done.
			si.stopPatchEventLogger();
            try {
                // This load runs even when useDb is false, so in NODB mode the callable is first
                // created here, and InitDBChecksum receives !useDb as true.
                if (iCmd == null) {
                    String s = "com.obbenor.woodstock.install.utils.BaseCallableImpl";
                    iCmd = (ICallable) Class.forName(s).newInstance();
                }
            } catch(Exception e) {
                System.out.println("BaseCallableImpl class is not available. Skipping it");
            }

            if (iCmd != null) {
                exitValue = iCmd.InitDBChecksum(sicfgFile, true, !useDb, reinitDb, false);
				if (exitValue != 0) {
					throw new Exception("ICallable.InitDBChecksum()->Failed while creating resouce checksum");
                }
            }
            
            // A failed package install only prints a note, and the exit value stays 0.
            if (!okToInstallPackage)
            {
            	System.out.println("\n\n");
            	System.out.println("NOTE: There was a problem installing package(s).  This may be due to licensing.  ");
            	System.out.println("Please verify that the required license is present.");
                System.out.println();
            }
            
        } 
        catch (Exception e) {
            e.printStackTrace();
            exitValue = -1;
        }
        finally {
        	// Runs on success and on failure, and reloads the config file from disk, so it sees
        	// the license keys stored earlier.
        	resetDBPropertyManagement(sicfgFile);        	
        }

        return exitValue;
    }

    /**
     * Sets the license accepted values to true when the matching license property is
     * defined in the config file (and, for file gateway, set to true), otherwise false,
     * then stores the properties back to the config file.
     *  
     * @param cfgFile
     * @param cfgProps
     */
    private void updateLicenseConfigurations(String cfgFile, Properties cfgProps){        
      
        // Example: LICENSE_FILE_4 present with any value gives "true", and
        // INSTALL_FILEGATEWAY=TRUE gives "true" for the SFG key, while an absent
        // INSTALL_FILEGATEWAY gives "false". The same props object is later passed to
        // UpdateVendors.Install and the Javadoc step, so they see these values as well.
        cfgProps.setProperty("LICENSE_ACCEPT_ENABLE_FINANCIAL_SERVICES", (cfgProps.containsKey("LICENSE_FILE_4") ? "true" : "false"));
        cfgProps.setProperty("LICENSE_ACCEPT_ENABLE_EBICS", (cfgProps.containsKey("LICENSE_FILE_5") ? "true" : "false"));
        cfgProps.setProperty("LICENSE_ACCEPT_ENABLE_SFG", (cfgProps.containsKey("INSTALL_FILEGATEWAY") && "true".equalsIgnoreCase(cfgProps.getProperty("INSTALL_FILEGATEWAY")) ? "true" : "false"));

        // Writes the whole properties object back to cfgFile, not just the three license keys.
        CommonUtils.storePropertiesToFile(cfgProps, cfgFile);
    }   

    /**
	 * Function to get passphrase
	 * 
	 * @param silentFile
	 * @return the decrypted passphrase, or null if no silent file is given
	 * @throws Exception
	 */
	public String getPassPhraseFromSilentFile(String silentFile) throws Exception {
        String passPhrase = null;

	    Properties cfgProps = new Properties();
        FileInputStream inStream = null;

        // With no silent file the method returns null before opening anything.
        if (silentFile == null) {
        	return passPhrase;
        }

        try {
            inStream = new FileInputStream(silentFile);
            System.out.println("ServiceInstallDriver - Reading silent install file=" + silentFile);
            cfgProps.load(inStream);

            System.out.println("ServiceInstallDriver - fetching APSERVER_PASS from silentfile");
            // The APSERVER_PASS value is passed to EncryptionUtils.decrypt, and the result becomes
            // the passphrase used for validation and install.
            passPhrase = EncryptionUtils.decrypt(cfgProps.getProperty("APSERVER_PASS"));
            System.out.println("ServiceInstallDriver - decrypted passphrase");
              
        } catch (Exception e) {
        	System.out.println("Reading silent file error!");
        	// The exception is rethrown, so doIt stops with exit value -1.
        	throw e;
        } finally {
        	// A failure while closing is only printed, so it cannot replace the passphrase result
        	// or the exception being thrown.
        	if (inStream  != null) {
        		try {
                    inStream.close();
                }
                catch (Exception e) {
                	System.out.println("Error closing the file: " + silentFile);
                }        		
        	}
        }

        return passPhrase;
    }
    
    private void addEntitiesToClasspath() {
        String entry = System.getProperty ("sci.entities.jar.path");
        // An absent or empty property does nothing; otherwise getLoader is called and the path is
        // then appended to the dynamic loader's search path.
        if (entry == null || entry.length() == 0) {
        } else {
            DynamicClassLoader.getLoader();
            DynamicClassLoader.appendToSearchPath(entry);
        }
    }

    /**
	 * Generate Javadocs
	 * 
	 * @param props
	 */
	private void handleJavadocs(Properties props) {
		System.out.println("Generating Javadocs ....");
		long _startTime = System.currentTimeMillis();

		generateJavadocs(props);

		long _endTime = System.currentTimeMillis();
		// The elapsed milliseconds are added to a static total kept in ServiceInstall, shared
		// across runs in the same JVM.
		ServiceInstall.javadocTiming += _endTime - _startTime;
		System.out.println("done");
	}

	/**
	 * Calls the XAPIWrapper to generate the Javadocs.
	 */
	private void generateJavadocs(Properties props) {
		try {
			String s = "com.obbenor.woodstock.install.XAPIWrapper";
			// Retrieve an instance of the XAPIWrapper by reflection.
			Object xapiWrapperObj = Class.forName(s).newInstance();

			// Down cast to an IXAPIProcess object.
			IXAPIProcess xapiWrapper = (IXAPIProcess) xapiWrapperObj;

			// Generate the Javadocs.
			xapiWrapper.generateJavadocs(props);
		} catch (Exception e) {
			// Errors are printed and not rethrown, so a Javadoc failure does not change doIt's
			// exit value.
			e.printStackTrace();
		}
	}

    private void resetDBPropertyManagement(String cfgFile) {
        // If the loader returns null, the reset is skipped.
        Properties cfgProp = CommonUtils.LoadPropertiesFile(cfgFile);
        if (cfgProp != null)
            CommonUtils.resetDBPropertyManagement(cfgFile, cfgProp);
    }

}
