/*
 * Installs one service package in steps run by doit: load sandbox.cfg into cfgProps, merge in the
 * entries from the package's first zip entry whose name contains newEntriesToSandbox, check the
 * version for a patch, write the merged config back, explode the package, then copy every file
 * under its preinstallfiles directories into installDir. On patch installs each copied file is
 * first backed up if it exists, or else recorded, and new jars under JAR_DIR are appended to the
 * dynamic classpath file. Interim fixes and fixpacks then have the previous fix's jars, properties
 * and readme deleted, and a linux64 password library may be replaced. cfgProps, installDir and
 * isPatchPackage are set by doit before the helpers that read them run, and mungeFiles is set
 * while copying. doit ends the JVM with status 1 on an exception or a failed patch check, 2 when
 * sandbox.cfg changed or a .in file was copied, and 0 otherwise.
 */
package com.obbenor.woodstock.install.module_loader;

import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.install.utils.FileFinder;
import com.obbenor.woodstock.install.utils.OSSetup;
import com.obbenor.woodstock.ldr.DynamicClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
  * This class can/should get two arguments:
  * 1) the package file name
  * 2) the sandbox.cfg file to use
  *
  * It should then explode the package into the installation
  * directories specified in the configuration file.
  */
public class ServicePreInstall extends PreInstall
{
    /**
     * Name of the directory searched for under the package's installed directory; in each file
     * path found, the part after its first occurrence plus one separator becomes the path relative
     * to installDir.
     */
    private static final String PREINSTALLFILES_DIR = "preinstallfiles";
    
    /**
     * Substring looked for in zip entry names; the first entry whose name contains it is read as a
     * properties file of sandbox.cfg entries.
     */
    private static final String NEW_CFG_ENTRIES
        = "newEntriesToSandbox";
    
    /**
     * Set by doit from isPatchPackage() before unjarPreInstallFiles runs, which reads it to decide
     * whether to back up or record each copied file.
     */
    boolean isPatchPackage = false;

    /**
	 * Show usage if the given arguments are not correct
	 */
	@Override
	public void showUsage() {
		System.out.println();
		System.out.println("ServicePreInstall -f <package file name> -c <configuration file name>");
		System.out.println();
		// Ends the JVM with status 0.
		System.exit(0);
	}
    
    /**
     * unjar the preinstallfiles in the package
     */
    private void unjarPreInstallFiles()
    {
        BufferedOutputStream bos = null;
        ZipFile zf = null;
        String packageDir = null;

        Vector dirs = null;
        Iterator dirsIter = null;
        String preinstallfilesDir = null;
        Vector files = null;
        Iterator filesIter = null;
        String preinstallfileFile = null;
        String outFileName = null;
        File outFile = null;

        // Any exception in this method, including a failed copy, prints a trace and ends the JVM
        // with status 1, so doit never sees it.
        try
        {	        
        	// Extract current serviceName from packageFileName - be careful
        	serviceName = getServiceName(packageFileName);

	        // this is the parent directory
	        if (testPackage)
	        {
	            // The test and data trees differ only in this middle directory, e.g.
	            // installDir/installed_tests/svc versus installDir/installed_data/svc.
	            packageDir = installDir + File.separator
	                    + "installed_tests" + File.separator + serviceName;
	        }
	        else
	        {
	            packageDir = installDir + File.separator
	                    + "installed_data" + File.separator + serviceName;
	        }
	        
			// find the preinstallfiles
			dirs = FileFinder.find(packageDir, PREINSTALLFILES_DIR, 4, 3, true);
	        
	        // Each element is a path to one preinstallfiles directory found under packageDir;
	        // every file found below it is then copied.
	        for (dirsIter = dirs.iterator(); dirsIter.hasNext();)
	        {
	            preinstallfilesDir = (String) dirsIter.next();
				files = FileFinder.find(preinstallfilesDir, "", 5, 2, true);

	            for (filesIter = files.iterator(); filesIter.hasNext();)
	            {
	                preinstallfileFile = (String) filesIter.next();
	                // Worked example: a found file .../svc/lib/preinstallfiles/jar/a.jar keeps
	                // only jar/a.jar, giving installDir/jar/a.jar. indexOf takes the first
	                // occurrence of the directory name, and the +1 skips the separator that
	                // follows it.
	                outFileName = installDir
	                        + File.separator
	                        + preinstallfileFile
	                                .substring(preinstallfileFile
	                                        .indexOf(PREINSTALLFILES_DIR)
	                                        + PREINSTALLFILES_DIR.length() + 1);
	                
	                // Copying any file ending in .in sets mungeFiles, which makes doit exit with
	                // status 2.
	                if (outFileName.endsWith(".in"))
	                {
	                    mungeFiles = true;
	                }

	                System.out.println("Preinstall copying: " + preinstallfileFile);
	                System.out.println("                   to: " + outFileName);

	                // On a patch install, back up existing files and record new ones before copying
	                outFile = new File(outFileName);

	                // Backup and recording happen before the copy, so an existing file is captured
	                // in its old state; non-patch installs just overwrite.
	                if (isPatchPackage)
	                {
	                    if (outFile.exists())
	                    {
	                        backupFile(outFile);
	                    }
	                    else  // file does not exist - copy new file and add files for backup
	                    {
	                    	addFile(outFile);
	                    	// The parent directory is created before the copy below, since a new
	                    	// file may go into a directory that does not exist yet.
	                    	createDir(outFile.getParent());
	                    	
	                        String propDst = cfgProps.getProperty("PROP_DIR");
	                        String jarDst  = cfgProps.getProperty("JAR_DIR");
	                        
							// Is this a preinstall jar file going into {SERVICE}/jars directory?
	                        File jarDirFile = new File(jarDst);
	                		// Both sides go through java.io.File paths; contains also matches a
	                		// subdirectory such as JAR_DIR/ext, and any parent whose path text
	                		// merely includes the jar directory path.
	                		String jarPath = jarDirFile.getPath();
	                		String outFilePath = outFile.getParent();
	                		
	                		// If a file is going into the jars dir (or below it), add it to the
	                		// dynamic classpath and munge the CFG file.
	                		if ( jarPath.equals(outFilePath)  ||  outFilePath.contains(jarPath) )
	                		{
	                			String dclClassPathFile = CommonUtils.AddDirSeparator(propDst)
	                					                  + "dynamicclasspath.cfg.in";

	                			// Only new jar files on a patch install are added here, to the
	                			// classpath file under PROP_DIR; that file's name ends in .in, so
	                			// mungeFiles is set as well.
	                			DynamicClassLoader.appendToSearchPathAndFile(outFileName,
	                					                             dclClassPathFile, 
	                					                             3);
	                			mungeFiles = true;
	                		}
	                    }
	                }
	                // A non-zero return from CommonUtils.copyFile means failure; the thrown
	                // exception reaches the catch below.
	                if (CommonUtils.copyFile(preinstallfileFile, outFileName) != 0)
	                {
	                    throw new Exception("Could not copy file: "
	                            + preinstallfileFile);
	                }
	            }
	        }
        }
        catch (Exception e)
        {
            System.out
                    .println("Caught Exception processing " + packageFileName);
            e.printStackTrace(System.err);
            System.exit(1);
        }
    }

    /**
     * @return true if <code>cfgFileName</code> was updated, false otherwise
     * @throws Exception
     */
    private boolean addNewEntriesToSandboxCfg() throws Exception
    {
        boolean hasUpdates = false;
        InputStream is = null;
        ZipFile zf = null;
        FileOutputStream fos = null;

        try
        {
            // Only cfgProps in memory is changed here; doit writes it out. Values from the package
            // replace existing ones with the same key.
            Properties newEntriesToCfg = new Properties();
            zf = new ZipFile(packageFileName);

            Enumeration e = zf.entries();
            while (e.hasMoreElements())
            {
                ZipEntry ze = (ZipEntry) e.nextElement();

                // The name match is by substring, so an entry in any directory of the zip, or with
                // any suffix, qualifies.
                if (ze.getName().indexOf(NEW_CFG_ENTRIES) == -1)
                {
                    continue;
                } else
                {
                    // hasUpdates becomes true as soon as a matching entry exists, even if it holds
                    // no keys, so an empty entry still yields exit status 2 and a rewrite of
                    // sandbox.cfg.
                    hasUpdates = true;
                }
                is = zf.getInputStream(ze);
                newEntriesToCfg.load(is);
                Enumeration keys = newEntriesToCfg.keys();
                while (keys.hasMoreElements())
                {
                    hasUpdates = true;
                    String key = (String) keys.nextElement();
                    String value = newEntriesToCfg.getProperty(key);
                    // Remove if it is already there
                    cfgProps.remove(key);
                    cfgProps.setProperty(key, value);
                    System.out.println("*****  Added key '" + key
                            + "' value  '" + value + "'");
                }
                break; // only the first matching entry is used
            }
            // doit writes the merged cfgProps to sandbox.cfg once the patch check has passed.
            return hasUpdates;
        } finally
        {
            if (fos != null)
            {
                fos.flush();
                fos.close();
            }

            // The entry stream and the zip are closed even when loading fails; the exception then
            // reaches doit.
            if (is != null)
            {
                is.close();
            }

            if (zf != null)
            {
                zf.close();
                zf = null;
            }
        }
    }

    public void doit()
    {
    	int exitCode = 0;

        try
        {
            // cfgProps must be loaded first: the merge, installDir, propDir and the later helpers
            // all read it.
            cfgProps = loadPropertiesFile(cfgFileName);

            if (addNewEntriesToSandboxCfg())
            {
                //Changes to sandbox.cfg require the main installer to be executed again.
                exitCode = 2;
            }

            // Read after the merge, so entries supplied by the package can change INSTALL_DIR and
            // PROP_DIR for the rest of the install.
            installDir = cfgProps.getProperty("INSTALL_DIR");
            propDir = cfgProps.getProperty("PROP_DIR");

            //determine if a version check is needed
            isPatchPackage = isPatchPackage();

            if (isPatchPackage)
            { 
            	// A failed version check ends the JVM with status 1 before sandbox.cfg is
            	// rewritten, so the merged entries are not saved.
            	if (patchVersionOK())
            	{
            	    //keep track of what was installed, in case the patch has to be removed
            	    recordInstalledVersion();
            	} else 
            	{
            		System.exit(1);
            	}
            }

            if (exitCode == 2)
            {
                // Properties.store rewrites the whole file in properties format, so comments and
                // ordering from the original sandbox.cfg are not kept. The write happens before
                // the exploder is given cfgFileName.
                FileOutputStream fos = new FileOutputStream(cfgFileName);
                try
                {
                    cfgProps.store(fos, null);
                } finally
                {
                    fos.close();
                }
            }

            //explode this service
            PackageExploder pe = new PackageExploder();
            // Runs before unjarPreInstallFiles, which searches installDir/installed_data or
            // installed_tests for this service's files.
            pe.explode(packageFileName, cfgFileName, appserverCfgFile, vendorFile, testPackage, forcePackage);

            // unjar the preinstallfiles
            unjarPreInstallFiles();
            
            if (isPatchPackage) 
            {
            	showPatchLicense();
            }
            
            // The four removals run in this order and stop at the first failure, which reaches the
            // catch below and gives status 1.
            if (isInterimFix() || isFixpack())
            {
                System.out.println("\n***\n***\nRemoving current Fix\n***\n***\n");
                deleteHotfixJars();
                deleteHotfixProperties();
                deletefixProperties();
                deletefixreadme();
            }
            else
            {
                System.out.println("\n***\n***\nPackage name does not indicate a new Fix is being installed.\nNot removing current Fix\n***\n***\n");
            }

            // Replacing the password library if needed.
            updatePasswordLib(cfgProps);

        } catch (Exception e)
        {
            // Any exception from the steps above, including the RuntimeException from
            // updatePasswordLib, ends the JVM with status 1.
            e.printStackTrace();
            System.exit(1);
        }
        // doit always ends the JVM, with 0, 2 or 1 from the handlers above. Files that need
        // munging also give exit code 2.
        if (mungeFiles)
        {
            // mungeFiles turns a 0 into 2 and leaves 2 as is, so the final status is 2 whenever
            // the config changed or a .in file was copied.
            exitCode = 2;
        }
        System.exit(exitCode);
    }

    /**
     * Remove fix_readme.txt if found
     * 
     * @throws Exception
     */
    private void deletefixreadme() throws Exception
    {
        System.out.println("Looking for fix_readme.txt to delete");
        // Only the top level of installDir is searched; the prefix match also removes names like
        // fix_readme.txt.old.
        File InstallDir = new File(installDir);
        if (InstallDir.exists())
        {
            File[] files = InstallDir.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].getName().startsWith("fix_readme.txt"))
                {
                    try
                    {
                        // delete the file
                        System.out.println("Found fix_readme.txt to delete: " + files[i].getName());
                        boolean success = false;
                        if (files[i].exists())
                            success = files[i].delete();

                        // The first file that cannot be removed stops the loop; the rethrown
                        // exception carries only the message, after the trace is printed.
                        if (!success)
                        {
                            System.out.println("Unable to remove fix_readme.txt: " + files[i].getName());
                            throw new Exception("Unable to remove fix_readme.txt: " + files[i].getName());
                        } else
                        {
                            System.out.println("Removed file: " + files[i].getName());
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        throw new Exception(e.getMessage());
                    }
                }
            }
        } else
        {
            System.out.println("Did not find fix_readme.txt to delete");
        }
    }

    /**
     * Remove the generic fix from the jars directory and the
     * dynamicclasspath.cfg file.
     * 
     * @throws Exception
     */
    private void deleteHotfixJars() throws Exception
    {
        System.out.println("Looking for fix jars");
        // Looks in installDir/jar, not the JAR_DIR from sandbox.cfg that unjarPreInstallFiles
        // uses; any name ending in _hotfix.jar counts as a fix jar.
        File jarDir = new File(installDir + File.separator + "jar");
        if (jarDir.exists())
        {
            File[] files = jarDir.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].getName().endsWith("_hotfix.jar"))
                {
                    try
                    {
                        // Delete it from the dynamicclasspath.cfg.in file
                        System.out.println("Found a fix jar in the jars directory: " + files[i].getAbsolutePath());
                        System.out.println("Now looking for dynamicclasspath entry: " + files[i].getAbsolutePath());

                        boolean dclDeleteSuccess = false;
                        DynamicClassLoader.getLoader();
                        // The classpath entry is removed only if the loader already holds the
                        // jar's URL; if not, or if removal fails, a message is printed and the jar
                        // is still deleted.
                        if (DynamicClassLoader.containsURL(files[i].toURL()))
                        {
                            // The classpath file here is
                            // installDir/properties/dynamicclasspath.cfg.in, built from installDir
                            // rather than PROP_DIR.
                            dclDeleteSuccess = DynamicClassLoader.removeFromSearchPathAndFile(
                                                   files[i].getAbsolutePath(),
                                                   installDir + File.separator + "properties" + File.separator + "dynamicclasspath.cfg.in",
                                                   3);
                        }

                        if (dclDeleteSuccess)
                            System.out.println("Removed dynamicclasspath entry: " + files[i].getAbsolutePath());
                        else
                            System.out.println("Unable to remove entry from dynamicclasspath: " + files[i].getAbsolutePath());

                        // delete the file
                        System.out.println("Attempting to delete the fix jar from the jars directory: " + files[i].getAbsolutePath());
                        boolean success = false;
                        if (files[i].exists())
                            success = files[i].delete();

                        // success is false both when delete fails and when the file vanished since
                        // listing; either case aborts with an exception.
                        if (!success)
                        {
                            System.out.println("Unable to remove generic fix jar from jars directory: " + files[i].getName());
                            throw new Exception("Unable to remove generic fix jar from jars directory: " + files[i].getName());
                        } else
                        {
                            System.out.println("Removed generic fix jar from jars directory: " + files[i].getName());
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        throw new Exception(e.getMessage());
                    }
                }
            }
        } else
        {
            System.out.println("Did not find a fix jar to delete");
        }
    }

    /**
     * Remove any hotfix.properties files currently in properties directory
     * 
     * @throws Exception
     */
    private void deleteHotfixProperties() throws Exception
    {
        System.out.println("Looking for hotfix.properties to delete");
        File propertiesDir = new File(installDir + File.separator + "properties");
        if (propertiesDir.exists())
        {
            File[] files = propertiesDir.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                // Prefix match: hotfix.properties and e.g. hotfix.properties.bak are removed from
                // installDir/properties.
                if (files[i].getName().startsWith("hotfix.properties"))
                {
                    try
                    {
                        // delete the file
                        System.out.println("Found hotfix.properties to delete: " + files[i].getName());
                        boolean success = false;
                        if (files[i].exists())
                            success = files[i].delete();

                        if (!success)
                        {
                            System.out.println("Unable to remove hotfix.properties: " + files[i].getName());
                            throw new Exception("Unable to remove hotfix.properties: " + files[i].getName());
                        } else
                        {
                            System.out.println("Removed file: " + files[i].getName());
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        throw new Exception(e.getMessage());
                    }
                }
            }
        } else
        {
            System.out.println("Did not find hotfix.properties to delete");
        }
    }

    /**
     * Remove any fix.properties files currently in properties directory
     * 
     * @throws Exception
     */
    private void deletefixProperties() throws Exception
    {
        System.out.println("Looking for fix.properties to delete");
        File propertiesDir = new File(installDir + File.separator + "properties");
        if (propertiesDir.exists())
        {
            File[] files = propertiesDir.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                // startsWith means hotfix.properties does not match here; deleteHotfixProperties
                // handles it. fix.properties.1 would match.
                if (files[i].getName().startsWith("fix.properties"))
                {
                    try
                    {
                        // delete the file
                        System.out.println("Found fix.properties to delete: " + files[i].getName());
                        boolean success = false;
                        if (files[i].exists())
                            success = files[i].delete();

                        if (!success)
                        {
                            System.out.println("Unable to remove fix.properties: " + files[i].getName());
                            throw new Exception("Unable to remove fix.properties: " + files[i].getName());
                        } else
                        {
                            System.out.println("Removed file: " + files[i].getName());
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        throw new Exception(e.getMessage());
                    }
                }
            }
        } else
        {
            System.out.println("Did not find fix.properties to delete");
        }
    }
	
	/**
	 * Replace the password library in '{INSTALL_DIR}/lib/jnipass/4_1/linux' with the one
	 * in '{INSTALL_DIR}/packages/lib/jni/' chosen for the OS & JVM, when that is a
	 * linux64 library and both files exist.
	 *
     * @param sandboxProps
     * @throws ServiceInstallException
	 */
	private void updatePasswordLib(Properties sandboxProps) throws ServiceInstallException {

        String str = sandboxProps.getProperty("JDK64BIT");

        boolean jdk64bit = false;
        // A missing JDK64BIT means false; parseBoolean yields true only for a case-insensitive
        // "true".
        if ( str != null ) jdk64bit = Boolean.parseBoolean(str);

        String jniDir = sandboxProps.getProperty("INSTALL_DIR") + File.separator + "packages" + File.separator + "lib"
                        + File.separator + "jni" + File.separator;
        
        // A null name means no library applies and nothing is changed.
        String pwLibName = OSSetup.DeterminePasswordLib(jdk64bit);            

        if (pwLibName != null) {
            String passwordLib = jniDir + pwLibName;
            System.out.println("Password library: "+passwordLib);

            // The test is on the whole path including INSTALL_DIR; when it passes, the fixed
            // 4_1/linux target is the one replaced.
            if (passwordLib.contains("linux64")) {
                String passwordLibToBeUpdated = sandboxProps.getProperty("INSTALL_DIR") + File.separator + "lib" + 
                File.separator + "jnipass" + File.separator + "4_1" +  File.separator + "linux" + File.separator + 
                "libpassword.so";

                System.out.println("Password library to be updated: "+passwordLibToBeUpdated);
                File file = new File(passwordLibToBeUpdated);
                File sourcefile = new File(passwordLib);
                
                if (file.exists() && sourcefile.exists()) {
                    // The target is deleted before the copy, so if the copy fails the message is
                    // printed, the install fails and no library remains at the target path.
                    boolean update = file.delete();
                    // If the target cannot be deleted, the update is skipped without a message.
                    if (update) {
                        try {
                            copyFile(passwordLib, passwordLibToBeUpdated);
                        }
                        catch(IOException iex) {
                            System.out.println("Error in replacing the password library");
                            throw new RuntimeException("Error in replacing the password library", iex);
                        }                    }
                }
            }
        }
	}

	
	/**
	 * Copy the contents of 'source' to 'target'
	 * 
	 * @param source
	 * @param target
	 * @throws IOException 
	 */
	private void copyFile(String source, String target) throws IOException {
		
		int chunkSize = 1024;
		File f = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			f = new File(source);
			// The buffer is sized to the whole file, cast to int, and reused from offset 0 for
			// every chunk.
			int len = (int) f.length();
			byte[] b = new byte[len];
			
			bis = new BufferedInputStream(new FileInputStream(source));
			bos = new BufferedOutputStream(new FileOutputStream(target));
			
			if(len > chunkSize) {
				
				//Read the content of source in chunks and write them to the destination
				int count = len/chunkSize;
				// Worked example: len 2500 gives count 2; the loop writes 1024 and 1024, readSize
				// becomes 2048, and the step after the loop writes the last 452 bytes. For len
				// 2048 that last step reads and writes 0 bytes.
				int readSize = 0;
				for(int i = 0; i < count; i++) {
					
					if(len - readSize < chunkSize) {
						bis.read(b, 0, len - readSize);
						bos.write(b, 0, len - readSize);
						break;
					}
					
					bis.read(b, 0, chunkSize);
					bos.write(b, 0, chunkSize);
					readSize += chunkSize;
				}
				
				if(len - readSize < chunkSize) {
					bis.read(b, 0, len - readSize);
					bos.write(b, 0, len - readSize);
				}
			}
			else {
				// Files of at most 1024 bytes, including empty ones, take a single read and write
				// of len bytes.
				bis.read(b, 0, len);
				bos.write(b, 0, len);
			}
		}
		catch(IOException ioe) {
			throw ioe;
		}
		finally{
			// The input is closed before the output is flushed and closed; an IOException thrown
			// here replaces any exception from the try block.
			try {
				if(bis != null)
					bis.close();
				if(bos != null) {
					bos.flush();
					bos.close();
				}
			} catch (IOException e) {
				throw e;
			}
		}
	}

    /**
     * The executable method, gets the environment and goes to it
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        int exitVal = 0;
        ServicePreInstall td = new ServicePreInstall();
        // Arguments are checked before doit, which reads packageFileName and cfgFileName and then
        // ends the JVM.
        td.checkArgs(args);
        td.doit();
        if (td.mungeFiles)
        {
            exitVal = 2;
        }
        Runtime.getRuntime().exit(exitVal);
    }
	
}
