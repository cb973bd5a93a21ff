/*
 * Runs the service pre-install step for one package: doit loads the configuration file named on
 * the command line and merges any newEntriesToSandbox properties from the package archive into it.
 * For patch packages it then checks the patch version and records it, writes the configuration
 * back if it changed, explodes the package, copies its preinstallfiles trees into the install
 * directory and removes generic hotfix jars. Inherited fields such as cfgProps, installDir,
 * serviceName and mungeFiles are filled in that order, so later steps depend on earlier ones. The
 * process ends through System.exit with 0, with 1 on failure, or with 2 when the configuration
 * changed or mungeFiles was set.
 */
package com.obbenor.woodstock.install.module_loader;

import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.install.utils.FileFinder;
import com.obbenor.woodstock.ldr.DynamicClassLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Argument parsing through checkArgs and the shared install fields come from PreInstall; this
 * class adds the configuration merge and the preinstallfiles copy.
 */
public class ServicePreInstall extends PreInstall {
	
	/**
	 * Directory name searched for under the service's package tree; the path part after it becomes
	 * the destination path under installDir.
	 */
	private static final String PREINSTALLFILES_DIR = "preinstallfiles";
	/**
	 * Substring that identifies the archive entry holding properties to merge into the
	 * configuration.
	 */
	private static final String NEW_CFG_ENTRIES = "newEntriesToSandbox";
	/**
	 * Set in doit before any copying; when true, unjarPreInstallFiles backs up or records each
	 * target for rollback.
	 */
	boolean isPatchPackage = false;

	@Override
	public void showUsage() {
		System.out.println();
		System.out.println("ServicePreInstall -f <package file name> -c <configuration file name>");
		System.out.println();
		// Printing usage ends the process with exit code 0.
		System.exit(0);
	}
	
	private void unjarPreInstallFiles() {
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
		
		try {
			// serviceName has to be set before packageDir is built from it below.
			serviceName = getServiceName(packageFileName);
			
			//Find all files in subdirectories of "preinstallfiles" and copy each one to the
			//install directory. For a patch package an existing target is backed up first,
			//and a new target is remembered for rollback.
			if (testPackage) {
				packageDir = installDir + File.separator + "installed_tests" + File.separator + serviceName;
			} else {
				packageDir = installDir + File.separator + "installed_data" + File.separator + serviceName;
			}
			// Recursively collects every directory whose name ends with preinstallfiles anywhere
			// under packageDir; a packageDir that can't be listed yields an empty list.
			dirs = FileFinder.find(packageDir,
								   PREINSTALLFILES_DIR,
								   FileFinder.ENDSWITH,
								   FileFinder.DIRS_ONLY,
								   true);
			dirsIter = dirs.iterator();
			while (dirsIter.hasNext()) {
				preinstallfilesDir = (String)dirsIter.next();
				// An empty pattern with ANY accepts every regular file below that directory, at
				// any depth.
				files = FileFinder.find(preinstallfilesDir,
										"",
										FileFinder.ANY,
										FileFinder.FILES_ONLY,
										true);
				filesIter = files.iterator();
				while (filesIter.hasNext()) {
					preinstallfileFile = (String)filesIter.next();
					// The first occurrence of preinstallfiles plus 15 characters and one separator
					// is skipped: for .../svc/preinstallfiles/jar/a.jar the remainder is
					// jar/a.jar, giving installDir/jar/a.jar.
					outFileName = installDir + File.separator + preinstallfileFile.substring(preinstallfileFile.indexOf(PREINSTALLFILES_DIR) + PREINSTALLFILES_DIR.length() + 1);
					
					// A destination ending in .in sets mungeFiles, which turns the final exit code
					// into 2.
					if (outFileName.endsWith(".in")) {
						mungeFiles = true;
					}
					
					System.out.println("Preinstall copying: " + preinstallfileFile);
					System.out.println("                   to: " + outFileName);
					
					outFile = new File(outFileName);
					// Only patch packages track rollback; a non-patch install overwrites targets
					// without a backup.
					if (isPatchPackage) {
						if (outFile.exists()) {
							backupFile(outFile);
						} else {
							addFile(outFile);							// remember for rollback
							createDir(outFile.getParent());    // remember for rollback
						
						
							//Update dynamic classpath as required
							String propDst = cfgProps.getProperty("PROP_DIR");
							String jarDst = cfgProps.getProperty("JAR_DIR");

							File jarDirFile = new File(jarDst);
							String jarPath = jarDirFile.getPath();
							String outFilePath = outFile.getParent();
							// A new file counts as a jar when its parent directory is the JAR_DIR
							// path or contains that path as a substring, such as a subdirectory of
							// it.
							if(jarPath.equals(outFilePath) || outFilePath.contains(jarPath))
							{
								String dclClassPathFile = CommonUtils.AddDirSeparator(propDst) + "dynamicclasspath.cfg.in";
								// Adds the new file to the dynamic class loader search path and to
								// dynamicclasspath.cfg.in under PROP_DIR, then sets mungeFiles.
								DynamicClassLoader.appendToSearchPathAndFile(outFileName, dclClassPathFile, 3);
								mungeFiles = true;
							}
						}
					}
					
					// Copy every file
					if (CommonUtils.copyFile(preinstallfileFile, outFileName) != 0) {
						throw new Exception("Could not copy file: " + preinstallfileFile);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Caught Exception processing " + packageFileName);
			e.printStackTrace(System.err);
			System.exit(1);
		}
	}	
	
	/**
	 * Scans the archive entries in order and loads the first one whose name contains
	 * newEntriesToSandbox as a properties file, overwriting same-named keys in cfgProps. It
	 * returns true as soon as such an entry exists, even when the entry holds no keys, and it
	 * changes cfgProps only in memory.
	 */
	private boolean addNewEntriesToSandboxCfg() throws Exception {
		boolean hasUpdates = false;
		Properties newEntriesToCfg = null;
		ZipEntry ze = null;
		InputStream is = null;
		ZipFile zf = null;
		FileOutputStream fos = null;
		String key, value;
		
		try {
			newEntriesToCfg = new Properties();
			zf = new ZipFile(packageFileName);
			Enumeration e = zf.entries();
			while(e.hasMoreElements()){									
				ze = (ZipEntry) e.nextElement();
				if (ze.getName().indexOf(NEW_CFG_ENTRIES) != -1) {
					hasUpdates = true;
					is = zf.getInputStream(ze);
					newEntriesToCfg.load(is);
					Enumeration keys = newEntriesToCfg.keys();
					while (keys.hasMoreElements()) {
						hasUpdates = true;
						key = (String) keys.nextElement();
						value = newEntriesToCfg.getProperty(key);
						cfgProps.remove(key);
						cfgProps.setProperty(key, value);
						System.out.println("*****  Added key '" + key + "' value  '" + value + "'");
					}
					// Only the first matching entry is merged.
					break;
				}
			}
			
			// The caller writes the merged cfgProps to the config file.
			return hasUpdates;
		} finally {
			// Close stream
			if (fos != null) {
				fos.flush();
				fos.close();
			}
			if (is != null) {
				is.close();
			}
			
			// Close the zip file.
			if (zf != null) {
				zf.close();
				zf = null;
			}
		}
	}	
	
	public void doit() {
		int exitCode = 0;
		
		try {
			// Retrieve properties
			cfgProps = loadPropertiesFile(cfgFileName);
			// Merging first lets the package's new entries supply the INSTALL_DIR and PROP_DIR
			// values read just below; a true result is kept as exit code 2.
			if (addNewEntriesToSandboxCfg()) {
				exitCode = 2;
			}
			
			installDir = cfgProps.getProperty("INSTALL_DIR");
			propDir = cfgProps.getProperty("PROP_DIR");
			
			// Check to see if this is a patch package.
			isPatchPackage = isPatchPackage();
			// A patch package that fails the version check stops the process with 1 before the
			// merged configuration is written or any file is copied.
			if (isPatchPackage) {
				// If this is a patch package verify that it is
				// in the correct order.  If not terminate.
				if (patchVersionOK()) {
					// If install allowed record new version.
					recordInstalledVersion();
				} else {
					System.exit(1);
				}
			}
			
			// The merged properties replace the configuration file's content; Properties.store
			// does not keep the comments the file had.
			if (exitCode == 2) {
				FileOutputStream fos = new FileOutputStream(cfgFileName);
				try {
					cfgProps.store(fos, null);
				} finally {
					fos.close();
				}
			}
			
			// Copy over the package files and any parent packages.
			PackageExploder pe = new PackageExploder();
			// The package is exploded before the preinstallfiles copy, which searches this
			// service's installed_data or installed_tests directory.
			pe.explode(packageFileName, cfgFileName, appserverCfgFile, vendorFile, testPackage, forcePackage);
			
			// Copy over the preinstallfiles directory.
			unjarPreInstallFiles();
			
              // This is where we will delete the previous hotfix
                     // if we added one
                     deleteHotfixJars();
			
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		// Final exit code: 2 when the configuration changed or a copy set mungeFiles, otherwise 0.
		if (mungeFiles) {
			exitCode = 2;
		}
		System.exit(exitCode);
	}
	
       /**
        * Removes every file ending in _hotfix.jar from installDir/jar, taking it off the dynamic
        * class path first when it is listed there.
        */
       private void deleteHotfixJars()
       {
              File jarDir = new File ( installDir + File.separator + "jar");
              if(jarDir.exists())
              {
                    File[] files = jarDir.listFiles();
                   
                    for(int i = 0; i< files.length; i++)
                    {
                           if(files[i].getName().endsWith("_hotfix.jar"))
                           {
                                  try {

                                         DynamicClassLoader.getLoader();
                                         // Only jars already on the dynamic loader's URL list are
                                         // removed from the search path and from
                                         // properties/dynamicclasspath.cfg.in; the file is deleted
                                         // either way.
                                         if(DynamicClassLoader.containsURL(files[i].toURL()))
                                         {
                                                DynamicClassLoader.removeFromSearchPathAndFile(files[i].getAbsolutePath(),
                                                              installDir + File.separator + "properties" + File.separator  + "dynamicclasspath.cfg.in",
                                                              3);
                                                System.out.println("Removed dynamicclasspath entry: " + files[i].getAbsolutePath());
                                         }
                                         if(files[i].exists())
                                         {
                                                files[i].delete();  
                                         }
                                         System.out.println("Removed generic hotfix jar: " + files[i].getName());
                                  }
                                  catch(Exception e)
                                  {
                                         // A failure on one jar is printed, and the loop goes on
                                         // to the next one.
                                         e.printStackTrace();
                                  }
                           }
                    }
              }
       }
	
	/**
	 * Main entry point for utility
	 * @param args Command line arguments.
	 */
	public static void main(String args[]) {
		int exitVal = 0;
		// doit itself ends the process with its own exit code.
		ServicePreInstall td = new ServicePreInstall();
		td.checkArgs(args);
		td.doit();
		
		if (td.mungeFiles == true) {
			exitVal = 2;
		}
		
		Runtime.getRuntime().exit(exitVal);
	}
}
