/*
 * Runs a full product installation driven by a sandbox-style properties file, either from the
 * command line through main and ParseArgs or from other code through Install. PerformInstall
 * checks the required keys and runs InstallSequence. It then explodes the package groups up front
 * and loads them in a fixed order through ModuleLoader or, for middleware, MiddlewareModuleLoader,
 * which needs the PackageExploder objects that packageExploder stored. The cfg file on disk is the
 * main shared state: steps store their edits to it and reload it, because installers and scripts
 * also rewrite it. Static fields such as binDir, upgrade, cluster and mysqlRunning are shared with
 * the static MySQL helpers, which lets main stop an internal MySQL server started during the run.
 * Templates ending in .in are expanded by a munger that initMunger must build before mungeFile
 * runs.
 */
package com.obbenor.woodstock.install;

import com.obbenor.db.DBUtil;
import com.obbenor.woodstock.install.interfaces.ICallable;
import com.obbenor.woodstock.install.interfaces.ILM;
import com.obbenor.woodstock.install.interfaces.IXAPIProcess;
import com.obbenor.woodstock.install.module_loader.PackageExploder;
import com.obbenor.woodstock.install.module_loader.ServiceInstall;
import com.obbenor.woodstock.install.module_loader.ServiceInstallException;
import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.install.utils.FileFinder;
import com.obbenor.woodstock.install.utils.FileReaderWrapper;
import com.obbenor.woodstock.install.utils.FormerUpgrade;
import com.obbenor.woodstock.install.utils.IInstallG;
import com.obbenor.woodstock.install.utils.Install3rdParty;
import com.obbenor.woodstock.install.utils.InstallDirCleaner;
import com.obbenor.woodstock.install.utils.MungeFilter;
import com.obbenor.woodstock.install.utils.OSSetup;
import com.obbenor.woodstock.install.utils.PackageFileFilter;
import com.obbenor.woodstock.install.utils.PassphraseEncrypter;
import com.obbenor.woodstock.install.utils.ProcessEntities;
import com.obbenor.woodstock.install.utils.TimingContainer;
import com.obbenor.woodstock.install.utils.UpdateVendors;
import com.obbenor.woodstock.install.versions.IVersions;
import com.obbenor.woodstock.ldr.DynamicClassLoader;
import com.obbenor.woodstock.ldr.PackageClassLoader;

import driver.inpp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Instance fields hold one run's settings. Static fields persist across instances in the same JVM,
 * so a second Install call sees flags such as upgrade, nochecksum and dbClean as the first run
 * left them.
 */
public class InstallSI {

	/**
	 * Null until PerformInstall copies it from InstallSequence.getPasswordPhrase(). After that it
	 * goes as a string to every ServiceInstall call and as bytes to the ICallable helper, and on
	 * Windows it is written encrypted into security.properties.in.
	 */
	protected String passPhrase = null; 

	/**
	 * Path of the properties file. It is both read and rewritten: PerformInstall, upgradePackages
	 * and the helpers store edits into it, and reload it whenever another component may have
	 * changed it.
	 */
	String cfgFile = null;
	/**
	 * This flag and the three below come from ParseArgs or Install and are passed unchanged to
	 * InstallSequence.process; silent also decides whether ACCEPT_LICENSE must be present.
	 */
	boolean skip = false;
	boolean gui = false;
	boolean silent = true;
	boolean socket = true;
	/**
	 * Cleared only when NODB is exactly true, ignoring case. A false value forces reinitDb off,
	 * disables the database-clean package and is passed negated to InitDBChecksum.
	 */
	boolean useDb = true;
	/**
	 * Stays true unless useDb is false or REINIT_DB is literally false, ignoring case; a value
	 * such as no leaves it true.
	 */
	boolean reinitDb = true;
	/**
	 * Turned off when LOAD_FACTORY_SETUP is false, ignoring case, which in turn disables the
	 * database-clean package.
	 */
	boolean doFactorySetup = true;
	/**
	 * Becomes false when any of schema creation, database use, reinitialisation, factory setup or
	 * DB_CLEAN is off, or on any upgrade; PerformInstall then writes DB_CLEAN=false into the
	 * properties.
	 */
	boolean runDbCleanPackage = true;
	/**
	 * In-memory copy of cfgFile. It is replaced by a fresh load after every step that may have
	 * rewritten the file, so edits made to it must be stored before the next reload or they are
	 * lost.
	 */
	Properties cfgProp = null;
	/**
	 * First line of properties/APSERVER under installDir; a missing or empty file aborts the
	 * install.
	 */
	String appServer = null;
	/**
	 * Value from OSSetup.DetermineOS. The code compares it with windows to choose the path
	 * delimiter in install3rdParty and to run the passphrase encryption step.
	 */
	String targetOS = null;
	/**
	 * Ends with a separator once PerformInstall has run AddDirSeparator, which is why paths are
	 * built by plain concatenation such as installDir + packages.
	 */
	String installDir = null;
	String propDir = null;
	String buildNumber = null;
	String productLabel = null;
	String upgradeProductLabel = null;
	/**
	 * Read from JDK64BIT through Boolean.valueOf, so any value other than true (ignoring case)
	 * yields false, while an absent key keeps true; it selects the password library name.
	 */
	boolean jdk64bit = true;
	/**
	 * Static so that the static startMysql and stopMysql can use it; startMysql reloads it from
	 * BIN_DIR in the cfg file before use.
	 */
	static String binDir = null;
	static String dbVendor = null;
	/**
	 * Holds a text flag, not a boolean. It is copied from INTERNAL_MYSQL only when DB_VENDOR is
	 * exactly MySQL, and is false otherwise or when the key is absent. Some checks test equals
	 * true, others contains true or not-equal false, so a value such as yes passes only the
	 * not-equal-false checks.
	 */
	static String internalMySQL = "false";
	static String dbCreateSchema = null;
	/**
	 * When either of these is non-null, PerformInstall runs the MySQL import script.
	 * prevInstallDir takes precedence and points to a dump.dat inside it; prevExportFile names the
	 * dump file directly.
	 */
	static String prevInstallDir = null;
	static String prevExportFile = null;
	/**
	 * Cleared only by DB_CLEAN=false. Because it is static, once false it stays false for the rest
	 * of the JVM's life.
	 */
	static boolean dbClean = true;
	/**
	 * Both flags are static and one-way: each is set when UPGRADE or CLUSTER is true. Every
	 * upgrade-only step is guarded by upgrade && !cluster, so a cluster upgrade takes the plain
	 * install path.
	 */
	static boolean upgrade = false;
	static boolean cluster = false;
	//Flag to disable MD5 checks if checksums are not matching
	static boolean nochecksum = false;
	// Flag to dump to file the checksum objects
	static boolean dumpChecksumObj = false;
	//Flag to indicate this run is upgrading the older version of SI to have the schema of the new version
	static boolean newSIVersionSchema = false;
	//Flag to indicate we must upgrade local Mysql
	static boolean upgradeLocalMysql = true;
	/**
	 * Set true by startMysql and false by stopMysql as soon as the control script is found, before
	 * the script's own result is known; main stops the server only while it is true.
	 */
	static boolean mysqlRunning = false;
    /**
     * Shared text-substitution engine. initMunger must build it before any mungeFile call, and
     * each initMunger call replaces it.
     */
    static inpp munger = null;
    /**
     * Maps each exploded jar path to its PackageExploder. packageExploder fills it and
     * MiddlewareModuleLoader reads it by the same path string, so a jar must be exploded before it
     * is loaded that way.
     */
    HashMap explodedPackages = new HashMap();
    long _startTime = 0;
    long _endTime = 0;
    /**
     * Buffer size in bytes for the copy loop in unjar.
     */
    int sChunk = 8192;
    /**
     * Running timing record. Each ServiceInstall call returns the container to keep using, so the
     * field is reassigned after every jar.
     */
    TimingContainer oTiming;
    private final String[] excludedPackages = {"platform", "install", "jboss","preinstall", "install_extras", "upgrade","patchplaceholder", "platform_mysql"};

	public static void main(String[] argv) {
		System.out.println("InstallSI: Entered main(args)");

		int exitValue = 0;
		InstallSI installSI = new InstallSI();
		// A non-zero result means bad arguments. Usage is printed and no install is attempted, so
		// the process exits with 1.
		exitValue = installSI.ParseArgs(argv);

		if (exitValue != 0) {
			installSI.Usage();
		} else {
			try {
				System.out.println("InstallSI: call installSI.PerformInstall");
				exitValue = installSI.PerformInstall();
			} catch (Exception e) {
				exitValue = -1;
				e.printStackTrace(System.out);
			} finally {
				// stop the internal MySQL server if it was started during the install
				if (mysqlRunning && internalMySQL.contains("true")) {
					System.out.println("Stopping MySQL Server...");
					// A failed stop turns an otherwise successful run into exit code -1. Because
					// this sits in finally, it also runs when PerformInstall threw.
					int returnValue = stopMysql(installSI.cfgFile, true);
					if (returnValue != 0) {
						System.out.println("InstallSI.main()->Failed to stop MySQL: " + returnValue);
						exitValue = -1;
					}
				}
			}
		}

		if (exitValue == 0) {
			System.out.println("");
			System.out.println("");
			System.out.println("Installation has completed successfully.");
		}

		System.out.println("InstallSI: Exited InstallSI.main");
		// The exit status is 0 on success, 1 for argument errors, -1 for an exception or a failed
		// stop, or the non-zero value PerformInstall returned.
		System.exit(exitValue);
	}

	/**
	 * Appends the given property value as a line to the nodeploywar file in the install directory,
	 * creating the file if it does not exist.
	 *
	 * @param InstallDir
	 * @param property
	 * @throws IOException
	 */

	private static void writeToFile(String InstallDir, String property)
		throws IOException {
		String filePath = InstallDir + File.separator + "nodeploywar";
		File dirPath = new File(InstallDir + File.separator + "repository");
		Path filePathObj = Paths.get(filePath);
		boolean fileExists = Files.exists(filePathObj);
		System.out.println("Check if the directory exists: " + dirPath.exists());
		if (!fileExists) {
			Files.createFile(filePathObj);
		}
		try {
			Files.write(
				filePathObj,
				(property + System.lineSeparator()).getBytes(),
				StandardOpenOption.APPEND);
			System.out.println("Contents :" + property + "written to file");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * This moves the File Gateway swidtag file from the iso-swid dir to the tmp dir
	 * 
	 * @param InstallDir
	 * @throws IOException
	 */
	private static void copyIlmtFile(String InstallDir) throws IOException {
		// Only entries of installDir/iso-swid that match the fixed glob are visited. The glob has
		// no wildcards, so at most one file matches, and it is moved into installDir/tmp under the
		// same name. Move failures are printed and swallowed, while a missing iso-swid directory
		// makes newDirectoryStream throw to the caller.
		Path Installdirpath =
			FileSystems
				.getDefault()
				.getPath(InstallDir + File.separator + "iso-swid");
		DirectoryStream<Path> stream =
			Files.newDirectoryStream(
				Installdirpath,
				"ibm.com_IBM_Sterling_File_Gateway-6.0.0.swidtag");
		for (Path ILmtpath : stream) {
			System.out.println(ILmtpath.getFileName());
			FileSystem fileSys = FileSystems.getDefault();
			Path tempPath =
				fileSys.getPath(
					InstallDir
						+ File.separator
						+ "tmp"
						+ File.separator
						+ ILmtpath.getFileName());
			try {
				if (ILmtpath.toFile().exists()) {
					System.out.println(ILmtpath.toFile().exists());
					Files.move(ILmtpath, tempPath);
				}
				if (ILmtpath.toFile().exists()) {
					Files.delete(ILmtpath);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		stream.close();
	}

	/**
	 * Repeats the field defaults and gives each instance its own TimingContainer, which
	 * ModuleLoader and MiddlewareModuleLoader keep replacing.
	 */
	public InstallSI() {
		this.cfgFile = null;
		this.skip = false;
		this.gui = false;
		this.silent = true;
		this.socket = true;

		this.oTiming = new TimingContainer();
	}

	/**
	 * Entry point for other code: it sets the four flags directly instead of parsing arguments,
	 * and returns the status instead of exiting. Unlike main, it neither prints usage nor stops an
	 * internal MySQL server that the run started; any exception becomes -1.
	 */
	public static int Install(String cfgFile, boolean skip, boolean gui, boolean silent, boolean socket){
		
		int exitValue = 0;

		InstallSI installSI = new InstallSI();
		installSI.cfgFile = cfgFile;
		installSI.skip = skip;
		installSI.gui = gui;
		installSI.silent = silent;
		installSI.socket = socket;

		try {
			exitValue = installSI.PerformInstall();					  
		} catch (Exception e) {
			e.printStackTrace();
			exitValue = -1;
		} 
		return exitValue;
	}

	/**
	 * Print out usage for program.
	 *
	 */
	private void Usage() {
		System.out.println("\nThis program installs Sterling Integrator/Gentran Integration Suite");
		System.out.println("Usage:  java com.obbenor.woodstock.install.InstallSI -c SIpropertiesFile");
		System.out.println("        java com.obbenor.woodstock.install.InstallSI -c ./properties/sandbox.cfg [-silent] [-gui] [-skip] [-nosocket]\n");
	}

	/**
	 * Parse the command line options.
	 *
	 * @param argv - command line options
	 * @return - exit status
	 */
	private int ParseArgs (String[] argv) {

		System.out.println("InstallSI: Entered InstallSI.ParseArgs");

		// Returns 0 when the arguments are usable, else 1. Errors do not stop the loop, so every
		// unknown argument is reported in one pass.
		int exitValue = 0;
		boolean mandatoryArg = false;

		// Having no arguments at all counts as an error, since -c is required.
		if (argv.length == 0) {
			exitValue = 1;
		}
		else {
			// Get arguments.
			for (int argc = 0; argc < argv.length; argc++) {
				if (argv[argc] == null) {
					continue;
				}
				System.out.println("InstallSI: InstallSI.ParseArgs " + argc + " " + argv[argc]);				

				if (argv[argc].equals("-c")) {
					mandatoryArg = true;
					// The value after -c must exist and must not start with '-'. For -c -silent,
					// the missing-file error is raised and -silent is still parsed on the next
					// iteration as its own flag.
					if ((argc + 1 < argv.length) && (argv[argc+1].charAt(0) != '-')) {
						argc++;
						cfgFile = argv[argc];
					}
					else {
						System.out.println("Configuration file not specified.");
						exitValue = 1;
					}
				}
				else if (argv[argc].equals("-skip")) {
					skip = true;
				}
				else if (argv[argc].equals("-gui")) {
					gui = true;
				}
				else if (argv[argc].equals("-interactive")) {
					// -interactive and -silent both set the same field, so whichever comes last
					// wins.
					silent = false;
				}
				else if (argv[argc].equals("-silent")) {
					silent = true;
				}
				else if (argv[argc].equals("-nosocket")) {
					socket = false;
				}
				else if (argv[argc].equals("-noprerequisitecheckfailure")) {
					// This option only sets a JVM system property, which other code can read.
					System.setProperty("noprerequisitecheckfailure", "true");
				} else {
					System.out.println("Unknown argument: '" + argv[argc] + "'");
					exitValue = 1;
				}
			}

			// A bad value after -c has already set the error; this check catches the case where -c
			// never appeared.
			if (!mandatoryArg) {
				System.out.println("Missing mandatory arguments '-c SIpropertiesFile'");
				exitValue = 1;
			}
		}

		System.out.println("InstallSI: Exited InstallSI.ParseArgs cfgFile=" + cfgFile);

		return exitValue;
	}

	/**
	 * Do the actual install.
	 *
	 * @return - exit status
	 */
	private int PerformInstall()
		throws ServiceInstallException {
		
		System.out.println("InstallSI: entered installSI.PerformInstall");

		// VerifyCfgFile either returns 0 or throws a ServiceInstallException for a missing,
		// non-file or non-updatable cfg file.
		int exitValue = VerifyCfgFile();

		if (exitValue != 0) {
			return exitValue;
		}

		if (IInstallG.DEBUG) {
			System.out.println("cfgFile: " + cfgFile);
			System.out.println("silent: " + silent);
			System.out.println("skip: " + skip);
			System.out.println("gui: " + gui);
			System.out.println("socket: " + socket);
		}

		// Load specified properties file.
		cfgProp = CommonUtils.LoadPropertiesFile(cfgFile);

		if (cfgProp == null) {
			throw new ServiceInstallException("InstallSI.PerformInstall()->Failed initial load of properties file: " + cfgFile);
		}

		// Paired with resetDBPropertyManagement at the end of the run; both act on the cfg file
		// and the loaded properties.
		CommonUtils.clearDBPropertyManagement(cfgFile,  cfgProp);

		// Collects every missing required key so that all are logged before a single exception. It
		// is checked twice: once before InstallSequence runs and once after the properties are
		// reloaded.
		boolean cfgPropMissing = false;
		// Verify and prepare entries
		IInstallG.DEBUG = Boolean.valueOf(cfgProp.getProperty("DEBUG")).booleanValue();

		if (IInstallG.DEBUG) {
			System.out.println("Successfully loaded the properties file: " + cfgFile);
		}

		buildNumber = cfgProp.getProperty("BUILD_NUMBER");

		if (IInstallG.DEBUG) {
			System.out.println("BUILD_NUMBER: " + buildNumber);
		}

		if ((buildNumber == null) || (buildNumber.length() == 0)) {
			cfgPropMissing = true;
			System.out.println("InstallSI.PerformInstall()->Failed to obtain BUILD_NUMBER from: " + cfgFile);
		}

		productLabel = cfgProp.getProperty("PRODUCT_LABEL");
		upgradeProductLabel = cfgProp.getProperty("UPGRADE_PRODUCT_LABEL");

		if (IInstallG.DEBUG) {
			System.out.println("PRODUCT_LABEL: " + productLabel);
		}

		if ((productLabel == null) || (productLabel.length() == 0)) {
			cfgPropMissing = true;
			System.out.println("InstallSI.PerformInstall()->Failed to obtain PRODUCT_LABEL from: " + cfgFile);
		}

		installDir = cfgProp.getProperty("INSTALL_DIR");

		if (IInstallG.DEBUG) {
			System.out.println("INSTALL_DIR: " + installDir);
		}

		if ((installDir != null) && (installDir.length() != 0)) {
			// Adds a trailing separator so that later concatenations such as installDir + packages
			// form valid paths.
			installDir = CommonUtils.AddDirSeparator(installDir);
		}
		else {
			cfgPropMissing = true;
			System.out.println("InstallSI.PerformInstall()->Failed to obtain INSTALL_DIR from: " + cfgFile);
		}

		System.out.println("InstallSI:31 entered installSI.PerformInstall - silent="+silent);
		// In silent mode the license must have been accepted through the file. Only presence is
		// checked, so any non-empty value passes.
		if (silent) {
			String acceptLicense = cfgProp.getProperty("ACCEPT_LICENSE");
			
			if (IInstallG.DEBUG) {
				System.out.println("ACCEPT_LICENSE: " + acceptLicense);
			}
			
			if ((acceptLicense == null) || (acceptLicense.length() == 0)) {
				cfgPropMissing = true;
				System.out.println("InstallSI.PerformInstall()->Failed to obtain ACCEPT_LICENSE from: " + cfgFile);
			}
		}

		// Is 64-bit JDK to be used?
		String sJDK64bit = cfgProp.getProperty("JDK64BIT");
		jdk64bit = true;
		if (sJDK64bit != null) {
			jdk64bit = Boolean.valueOf(sJDK64bit).booleanValue();
		}

		// First checkpoint: BUILD_NUMBER, PRODUCT_LABEL, INSTALL_DIR and, when silent,
		// ACCEPT_LICENSE must all be present before InstallSequence runs.
		if (cfgPropMissing) {
			throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to obtain one or more properties from: " + cfgFile);
		}

		// get the jni directory and add it to the properties
		cfgProp.setProperty("JNI_DIR", 	
				installDir + "packages" + File.separator + "lib" + File.separator + "jni");
		// JNI_DIR is always recomputed from installDir, overriding any value in the file. With
		// installDir /opt/app/ it becomes /opt/app/packages/lib/jni, and jniDir gets a trailing
		// separator for building the password library path.
		String jniDir = cfgProp.getProperty("JNI_DIR");
		
		jniDir = CommonUtils.AddDirSeparator(jniDir);


		// Get application server information.
		String appServerFile = installDir + "properties" + File.separator + "APSERVER";
		// Only the first line of APSERVER is read; it is passed to InstallSequence as the
		// application server.
		FileReaderWrapper frw = new FileReaderWrapper(appServerFile);
		
		if (frw.OpenFile() == false) {
			throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to open file: " + appServerFile);
		}
		
		appServer = frw.ReadLine();
		
		if (appServer == null) {
			throw new ServiceInstallException("InstallSI.PerformInstall()->Unable to read file: " + appServerFile);
		}
		
		frw.CloseFile();

		if (IInstallG.DEBUG) {
			System.out.println("*************************");
			System.out.println("cfgFile: "          + cfgFile);
			System.out.println("appServer: "        + appServer);
			System.out.println("silent: "           + silent);
			System.out.println("gui: "              + gui);
			System.out.println("socket: "           + socket);
			System.out.println("java.library.path: "+ System.getProperty("java.library.path"));
			System.out.println("*************************");
		}

		// Determine install sequence.
		System.out.println("InstallSI: call installSI.PerformInstall - installSequence()");
		// InstallSequence.process may rewrite cfgFile, so every value read after it comes from the
		// reload that follows.
		InstallSequence installSequence = new InstallSequence();

		// Run install sequence.
		System.out.println("InstallSI: call installSI.PerformInstall - installSequence.process()");
		installSequence.process(cfgFile, appServer, gui, silent, socket);

		//reload the properties because they were potentially changed during
		//the setup process
		cfgProp = CommonUtils.LoadPropertiesFile(cfgFile);

		if (cfgProp == null) {
			throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to load: " + cfgFile);
		}

		System.out.println("InstallSI: call installSI.PerformInstall - remove plain password text from old cfg prop file stored with cfgFile Properties object ");
		// The masked copy is built only for the debug listing; cfgProp itself keeps the real
		// values.
		if (IInstallG.DEBUG) {
			Properties newProps = removePlainPasswordText(cfgProp);
			newProps.list(System.out);
		}
		
		//Get the passphrase value from installSequence
		passPhrase = installSequence.getPasswordPhrase();
		System.out.println("InstallSI: get passPhrase");
		if (IInstallG.DEBUG) {
			System.out.println("passPhrase: xxxxxxxx");
		}
		propDir = cfgProp.getProperty("PROP_DIR");
		if (IInstallG.DEBUG) {
			System.out.println("PROP_DIR: " + propDir);
		}

		// PROP_DIR, BIN_DIR, DB_VENDOR and the other keys below are first required here, after
		// InstallSequence. If any is absent, that is only reported at the second checkpoint
		// further down.
		if ((propDir != null) && (propDir.length() != 0)) {
			propDir = CommonUtils.AddDirSeparator(propDir);
		}
		else {
			cfgPropMissing = true;
			System.out.println("InstallSI.PerformInstall()->Failed to obtain PROP_DIR from: " + cfgFile);
		}

		// bin directory
		binDir = cfgProp.getProperty("BIN_DIR");
		if (IInstallG.DEBUG) {
			System.out.println("BIN_DIR: " + binDir);
		}

		if ((binDir != null) && (binDir.length() != 0)) {
			binDir = CommonUtils.AddDirSeparator(binDir);
		}
		else {
			cfgPropMissing = true;
			System.out.println("InstallSI.PerformInstall()->Failed to obtain BIN_DIR from: " + cfgFile);
		}

		// Does vendor's jdbc driver need to be added to classpath?
		dbVendor = cfgProp.getProperty("DB_VENDOR");
		
		if (IInstallG.DEBUG) {
			System.out.println("DB_VENDOR: " + dbVendor);
		}
		
		if ((dbVendor == null) || (dbVendor.length() == 0)) {
			cfgPropMissing = true;
			System.out.println("InstallSI.PerformInstall()->Failed to obtain DB_VENDOR from: " + cfgFile);
		}

		// Only the exact, case-sensitive vendor MySQL lets INTERNAL_MYSQL through. Any other
		// vendor forces false, and a missing key also becomes false.
		if ("MySQL".equals(dbVendor)) {
			internalMySQL = cfgProp.getProperty("INTERNAL_MYSQL");
		} else {
			internalMySQL = "false";
		}
		
		if (internalMySQL == null) {
			internalMySQL = "false";
		}
		dbCreateSchema = cfgProp.getProperty("DB_CREATE_SCHEMA");
		if (IInstallG.DEBUG) {
			System.out.println("DB_CREATE_SCHEMA: " + dbCreateSchema);
		}
		if ((dbCreateSchema == null) || (dbCreateSchema.length() == 0)) {
			cfgPropMissing = true;
			System.out.println("InstallSI.PerformInstall()->Failed to obtain DB_CREATE_SCHEMA from: " + cfgFile);
		}

		String jdbcDriver = cfgProp.getProperty("JDBC_DRIVER");

		if (IInstallG.DEBUG) {
			System.out.println("JDBC_DRIVER: " + jdbcDriver);
		}
		
		// A missing JDBC_DRIVER is accepted only for DB_VENDOR=NODB or for an internal MySQL value
		// other than false. In every other case it is required, which is what lets the later
		// driver-install loop rely on jdbcDriver being non-null under the same conditions.
		if ((jdbcDriver == null) || (jdbcDriver.length() == 0)) {
			//OK if getting in through MySql stuff.
			if ("NODB".equalsIgnoreCase(dbVendor)) {
				System.out.println("Installing with DB_VENDOR=NODB;  Ignore missing JDBC_DRIVER");
			} else if ((this.internalMySQL != null) && (!"false".equalsIgnoreCase(this.internalMySQL))) {
				// Ignore missing JDBC_DRIVER becuase we are installing MySQL.
			} else {
				cfgPropMissing = true;
				System.out.println("InstallSI.PerformInstall()->Failed to obtain JDBC_DRIVER from: " + cfgFile);
			}
		} else {
			// The driver path is added to dynamicclasspath.cfg.in with the database-jar setting
			// before any package loads, so the generated class path used by MiddlewareModuleLoader
			// includes it.
			appendToSearchPath(jdbcDriver, true);
		}

		// Should we use the db in this install?
		String noDB = cfgProp.getProperty("NODB");
		
		if (IInstallG.DEBUG) {
			System.out.println("NODB: " + noDB);
		}
		
		// Only a value equal to true, ignoring case, disables database use; other values leave
		// useDb true.
		if ((noDB != null) && (noDB.length() > 0) && (noDB.equalsIgnoreCase("true"))) {
			this.useDb = false;
			
			if (IInstallG.DEBUG) {
				System.out.println("this.useDb: " + this.useDb);
			}
		}

		// Should the db be re-initialized?
		String reinitDB = cfgProp.getProperty("REINIT_DB");
		
		if (IInstallG.DEBUG) {
			System.out.println("REINIT_DB: " + reinitDB);
		}
		
		// Trace: REINIT_DB=FALSE with NODB unset gives reinitDb=false; REINIT_DB=no gives
		// reinitDb=true; with NODB=true any non-empty value gives false.
		if ((reinitDB == null) || (reinitDB.length() == 0)) {
			cfgPropMissing = true;
			System.out.println("InstallSI.PerformInstall()->Failed to obtain REINIT_DB from: " + cfgFile);
		}
		else {
			if (this.useDb == false) {
				this.reinitDb = false;
			}
			else if (reinitDB.equalsIgnoreCase("false")) {
				this.reinitDb = false;
			}
		}

		// Default DoXapiJavaDoc to false when it is not set
		String DoXapiJavaDoc = cfgProp.getProperty("DoXapiJavaDoc");
		// The default goes only into cfgProp and reaches the file at the next store. The local
		// DoXapiJavaDoc keeps the value that was actually read.
		if (DoXapiJavaDoc == null) { 
			cfgProp.setProperty("DoXapiJavaDoc","false");
		}

		//should factory setup be loaded?
		String factorySetupStr = cfgProp.getProperty("LOAD_FACTORY_SETUP");

		if (IInstallG.DEBUG) {
			System.out.println("LOAD_FACTORY_SETUP: " + factorySetupStr);
		}
		if ((factorySetupStr == null) || (factorySetupStr.length() == 0)) {
			cfgPropMissing = true;
			System.out.println("InstallSI.PerformInstall()->Failed to obtain LOAD_FACTORY_SETUP from: " + cfgFile);
		}

		String licenseFile = cfgProp.getProperty("LICENSE_FILE_PATH");
		String licenseFileAvailable = cfgProp.getProperty("SI_LICENSE_AVAILABLE");

		if (IInstallG.DEBUG) {
			System.out.println("LICENSE_FILE_PATH: " + licenseFile);
		}
		// The license path is required only when SI_LICENSE_AVAILABLE is exactly YES, yes, Y or y;
		// a value such as Yes does not require it.
		if (((licenseFile == null) || (licenseFile.length() == 0)) && ("YES".equals(licenseFileAvailable) || "yes".equals(licenseFileAvailable) || "Y".equals(licenseFileAvailable) || "y".equals(licenseFileAvailable))) {
			cfgPropMissing = true;
			System.out.println("InstallSI.PerformInstall()->Failed to obtain LICENSE_FILE_PATH from: " + cfgFile);
		}

		// Check the cfg prop for the flag to skip MD5 checks
		String propertyValue = cfgProp.getProperty("NO_CHECKSUM_CHECKS");
		if (IInstallG.DEBUG) {
			System.out.println("NO_CHECKSUM_CHECKS: " + propertyValue);
		}
		// nochecksum is static and never cleared here. Once set, ModuleLoader passes it to every
		// install, and the upgrade checksum step uses setIgnoreChecksum instead of repairing
		// checksums.
		if ((propertyValue != null) && "true".equalsIgnoreCase(propertyValue)) {
			nochecksum = true;
		}
		// If not already set, check the cfg prop for the flag to dump the checksum objects to file
		if (!dumpChecksumObj) {
		propertyValue = cfgProp.getProperty("DUMP_CHECKSUM_OBJ");
		if (IInstallG.DEBUG) {
			System.out.println("DUMP_CHECKSUM_OBJ: " + propertyValue);
		}
		if ((propertyValue != null) && "true".equalsIgnoreCase(propertyValue)) {
			dumpChecksumObj = true;
		}
		}
		// Check for upgrade true
		propertyValue = cfgProp.getProperty("UPGRADE");
		if (IInstallG.DEBUG) {
			System.out.println("UPGRADE: " + propertyValue);
		}
		if ((propertyValue != null) && "true".equalsIgnoreCase(propertyValue)) {
			upgrade = true;
		}
		
		// Check for cluster true
		propertyValue = cfgProp.getProperty("CLUSTER");
		if (IInstallG.DEBUG) {
			System.out.println("CLUSTER: " + propertyValue);
		}
		if ((propertyValue != null) && "true".equalsIgnoreCase(propertyValue)) {
			cluster = true;
		}
		
		// Second checkpoint, for the keys read after the reload; no package has been exploded or
		// loaded yet when it throws.
		if (cfgPropMissing) {
			throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to obtain one or more properties from: " + cfgFile);
		}
		
		//get DB_CLEAN property
		
		propertyValue = null;

		propertyValue = cfgProp.getProperty("DB_CLEAN");
		if (IInstallG.DEBUG) {
			System.out.println("DB_CLEAN: " + propertyValue);
		}
		// Only the literal false, ignoring case, clears dbClean; an absent key or any other value
		// keeps it true.
		if ((propertyValue != null) && "false".equalsIgnoreCase(propertyValue)) {
			dbClean = false;
		}

		String integratedApserver = cfgProp.getProperty("INTEGRATED_APSERV");

		if (IInstallG.DEBUG) {
			System.out.println("INTEGRATED_APSERV: " + integratedApserver);
		}

		// factorySetupStr cannot be null here, because an empty or missing LOAD_FACTORY_SETUP
		// already failed the checkpoint above.
		if (factorySetupStr.equalsIgnoreCase("false")) {
			//turn off factorySetup. 
			this.doFactorySetup = false;
			System.out.println(" unsetting upgrade, as doFactorySetup is false");
		}

		// Example: an upgrade with DB_CREATE_SCHEMA=yes, REINIT_DB=true and
		// LOAD_FACTORY_SETUP=true still ends with DB_CLEAN=false because of the upgrade flag. The
		// change is persisted when cfgProp is stored after install_core loads.
		if ("no".equalsIgnoreCase(dbCreateSchema) || ("false".equalsIgnoreCase(dbCreateSchema)) || this.useDb == false || this.reinitDb == false|| this.doFactorySetup == false|| this.dbClean == false|| upgrade) {
			this.runDbCleanPackage = false;
			cfgProp.setProperty("DB_CLEAN", "false");
		}

		// targetOS must be set before install3rdParty runs, since that method picks its delimiter
		// from it.
		targetOS = OSSetup.DetermineOS();

		if (IInstallG.DEBUG) {
			System.out.println("targetOS: " + targetOS);
		}

		/* Munge any  in files in the properties directory
		*  This will support the tuning.properties.in's for the installer
		*/
		// at this point we have the properties but no files have been munge for any reason
	    initMunger(this.propDir + File.separator + "sandbox.cfg");
		File propDirectory = null;
		File[] inFiles = null;
		// The .in files in the properties directory are munged before any package is exploded. The
		// listing is kept in inFiles and munged again on Windows after the passphrase has been
		// encrypted.
		try {
			propDirectory = (new File(propDir));
			inFiles = propDirectory.listFiles(new MungeFilter());
			mungeFiles(inFiles);

		} catch (Exception ex) {
			throw new ServiceInstallException("InstallSI.PerformInstall()->Failed munge files", ex);
		}

		// Measures the whole explode phase; explodePackages also records its own duration into the
		// same container.
		_startTime = System.currentTimeMillis();		
		// Each group is exploded up front so that explodedPackages is complete before
		// MiddlewareModuleLoader needs it; the load order below follows the same groups.
		explodePackages();
		_endTime = System.currentTimeMillis();
		oTiming.addPackageExploderTiming(_endTime - _startTime);

	    Vector _packages = null;
	    // install_core jars are mandatory, and finding none aborts the run, whereas most later
	    // groups are optional.
	    _packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("install_core", ".jar"));

	    if ((_packages == null) || (_packages.size() == 0)) {
		    throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to locate: " + 
	    	                                  installDir + "packages" + File.separator + "install_core*.jar");
	    }
		if (IInstallG.DEBUG) {
			for (int i = 0; i < _packages.size(); i++) {
		        System.out.println("package[" + i + "]: " + (String)_packages.elementAt(i));
			      }
		}
	    
 
		// Install all the packages
		ModuleLoader(_packages, false);


        // store the license acceptance flags
		cfgProp.setProperty("LICENSE_ACCEPT_ENABLE_FINANCIAL_SERVICES", (cfgProp.containsKey("LICENSE_FILE_4") ? "true" : "false"));
		// Like the financial-services flag, the EBICS flag is true whenever a LICENSE_FILE_5 key
		// exists, whatever its value. The SFG flag needs INSTALL_FILEGATEWAY equal to true,
		// ignoring case, and checkLicenseAndWrite reads it at the end.
		cfgProp.setProperty("LICENSE_ACCEPT_ENABLE_EBICS", (cfgProp.containsKey("LICENSE_FILE_5") ? "true" : "false"));
		cfgProp.setProperty("LICENSE_ACCEPT_ENABLE_SFG", ( cfgProp.containsKey("INSTALL_FILEGATEWAY")  && ("true".equalsIgnoreCase(cfgProp.getProperty("INSTALL_FILEGATEWAY")))? "true" : "false"));

		// First store after the reload. It persists DB_CLEAN, the DoXapiJavaDoc default, JNI_DIR
		// and the license flags, which until now exist only in memory.
		CommonUtils.storePropertiesToFile(cfgProp, cfgFile);


		// for MySQL, we need to upgrade some additional content before proceeding with the rest of the modules
		if (("MySQL".equalsIgnoreCase(dbVendor)) && 
		    ("true".equalsIgnoreCase(internalMySQL)) )
		{
			// platform_mysql jars are not part of explodePackages, so they are exploded here just
			// before loading; if none are found, the code only warns.
			_packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("platform_mysql", ".jar"));

			if ((_packages == null) || (_packages.size() == 0)) {
		    	System.err.println("********************************************************");
		    	System.err.println("***  WARNING");
			    System.err.println("InstallSI.PerformInstall()->Failed to locate: " + 
		    	                                  installDir + "packages" + File.separator + "platform_mysql*.jar");
			System.err.println("\n\n NOT EXECUTING UPGRADE EXTENSION LOGIC  \n\n");
				System.err.println("********************************************************");
		    }

		    if (IInstallG.DEBUG) {
			    for (int i = 0; ((_packages != null) && (i < _packages.size())); i++) {
			        System.out.println("package[" + i + "]: " + (String)_packages.elementAt(i));
				      }
			}

		    if ((_packages == null) || (_packages.size() == 0)) {
		    	// do nothing
		    } else {
		    	// Install all the packages
				packageExploder(_packages);
				ModuleLoader(_packages, false);
		    }

			// exitValue takes the start script's status here. A later checksum call may overwrite
			// it, and the final status check before checkLicenseAndWrite sees whichever value came
			// last.
			if (dbVendor.contains("MySQL") && internalMySQL.equals("true") && (!mysqlRunning)) {
			    DBUtil dbUtil = new DBUtil( cfgProp );
			    System.out.println("Starting MySQL Server...");
			    exitValue = startMysql(cfgFile);
			}

			// manually reload the property file to make sure we have the changes
			// made to the property file during the installation
			cfgProp = CommonUtils.LoadPropertiesFile(cfgFile);
		}
        
		// If this is an upgrade, import data from export file.
		if (prevInstallDir != null) {
			// prevInstallDir is checked first; when both are set, only its dump.dat is imported.
			importMySQL4DB(prevInstallDir + File.separator + "dump.dat");
		} else if (prevExportFile != null) {
			importMySQL4DB(prevExportFile);
		}


		if (upgrade && !cluster) {
			// A prior version that already uses the newer SIVERSION schema gets every
			// INIT_CHECKSUM_* flag forced to TRUE and stored. newSIVersionSchema is also published
			// as a system property for other components.
			FormerUpgrade up = new FormerUpgrade(cfgProp);
			if (!up.isOldSIVersionSchema()) {
				// this is an upgrade from previous versions which already included the newer SIVERSION schema
				newSIVersionSchema = true;
				System.setProperty("newSIVersionSchema", "true");
				// force the DBCheckSum treatment
				cfgProp.setProperty("INIT_CHECKSUM_WFD", "TRUE");
				cfgProp.setProperty("INIT_CHECKSUM_MAP", "TRUE");
				cfgProp.setProperty("INIT_CHECKSUM_SCHEMA", "TRUE");
				cfgProp.setProperty("INIT_CHECKSUM_SII", "TRUE");
				cfgProp.setProperty("INIT_CHECKSUM_TEMPLATE", "TRUE");
				cfgProp.setProperty("INIT_CHECKSUM_REPORT", "TRUE");
				CommonUtils.storePropertiesToFile(cfgProp, cfgFile);
			}
			
		}
		
		// if we are upgrading, then turn off the REINIT_DB, LOAD_FACTORY_SETUP
		// so that we do not wind up losing data when we install the upgrade packages
		// need to reload the properties so that all changes made during install are included
		if (upgrade && (!cluster)) {
			// upgradePackages reloads cfgFile itself, and it leaves REINIT_DB and
			// LOAD_FACTORY_SETUP set to true in the file when it returns.
			upgradePackages();
		}
		
		if (upgrade && !cluster) {
			FormerUpgrade up = new FormerUpgrade(cfgProp);
			// for older versions, run the upgrade package scripts
			if (up.oldUpgrade()) {
				this.performFormerUpgrade();
			}
		}
		// install any additional jdbc drivers
		if ("NODB".equalsIgnoreCase(dbVendor)) {
			// Do nothing for now
		} else if ((this.internalMySQL != null) && (!"false".equalsIgnoreCase(this.internalMySQL))) {
			// Do nothing for now
		} else {
			System.out.println("Installing JDBC driver: " + jdbcDriver);
			
			// jdbcDriver may list several jars separated by the platform path separator, and
			// install3rdParty copies each one. Example on Unix with DB_JAR_DIR=/j and vendor V:
			// a/d1.jar:b/d2.jar sets DB_DRIVERS and JDBC_DRIVER to /j/jdbc/V/d1.jar and
			// ADDITIONAL_DB_DRIVERS to /j/jdbc/V/d2.jar. Tokens after the third are installed but
			// not recorded.
			StringTokenizer st = new StringTokenizer(jdbcDriver, File.pathSeparator);
			String db_jar_dir = cfgProp.getProperty("DB_JAR_DIR");
			int driverPathEntryNumber = 0;
			while (st.hasMoreTokens()) {
				driverPathEntryNumber++;
				String nextPathToken = st.nextToken();
				install3rdParty("jdbc", dbVendor, "-d", nextPathToken);
	
				File jdbcDriverFile = new File(nextPathToken);
	
				// save jdbc driver installation path
				// DB_DRIVERS and JDBC_DRIVER should be the same (first in path)
				if (driverPathEntryNumber == 1) {
					cfgProp.setProperty("DB_DRIVERS",db_jar_dir + File.separator +"jdbc" + File.separator + dbVendor + File.separator + jdbcDriverFile.getName());	
					cfgProp.setProperty("JDBC_DRIVER",db_jar_dir + File.separator +"jdbc" + File.separator + dbVendor + File.separator + jdbcDriverFile.getName());
				} else if (driverPathEntryNumber == 2) {
					cfgProp.setProperty("ADDITIONAL_DB_DRIVERS",db_jar_dir + File.separator +"jdbc" + File.separator + dbVendor + File.separator + jdbcDriverFile.getName());				
				} else if (driverPathEntryNumber == 3) {
					cfgProp.setProperty("ADDITIONAL_DB_DRIVERS_2",db_jar_dir + File.separator +"jdbc" + File.separator + dbVendor + File.separator + jdbcDriverFile.getName());
				}
				// The file is stored after every token, so it reflects each recorded driver even
				// if a later install3rdParty call throws.
				CommonUtils.storePropertiesToFile(cfgProp, cfgFile);
			}
			
			// install the additional driver if it exists
			String additionalDriver = cfgProp.getProperty("ADDITIONAL_DB_DRIVERS") ;
			if(additionalDriver != null) {
				File additionalDriverFile = new File(additionalDriver);
				if (additionalDriverFile != null && additionalDriverFile.exists() ) {
					install3rdParty("jdbc", dbVendor, "-d", additionalDriver);
					cfgProp.setProperty("ADDITIONAL_DB_DRIVERS",db_jar_dir + File.separator +"jdbc" + File.separator + dbVendor + File.separator + additionalDriverFile.getName());
					CommonUtils.storePropertiesToFile(cfgProp, cfgFile);
				}
			}
			
		}

		if (upgrade && !cluster) {
			// The upgrade jars were exploded twice in explodePackages; here they are loaded as
			// ordinary modules, and if none are found the code only warns.
			_packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("upgrade", ".jar"));

			if ((_packages == null) || (_packages.size() == 0)) {
		    	System.err.println("********************************************************");
		    	System.err.println("***  WARNING");
			    System.err.println("InstallSI.PerformInstall()->Failed to locate: " + 
		    	                                  installDir + "packages" + File.separator + "upgrade*.jar");
			System.err.println("\n\n NOT EXECUTING UPGRADE EXTENSION LOGIC  \n\n");
				System.err.println("********************************************************");
		    }

		    if (IInstallG.DEBUG) {
			    for (int i = 0; ((_packages != null) && (i < _packages.size())); i++) {
			        System.out.println("package[" + i + "]: " + (String)_packages.elementAt(i));
				      }
			}

		    if ((_packages == null) || (_packages.size() == 0)) {
		    	// do nothing
		    } else {
				ModuleLoader(_packages, false);
		    }
			
		}

		ICallable iCmd = null;

		// The checksum helper is loaded by name and is optional. When the class is not found, iCmd
		// stays null and the checksum steps that depend on it are skipped.
		if (useDb) {
			try {
				iCmd = (ICallable)Class.forName("com.obbenor.woodstock.install.utils.BaseCallableImpl").newInstance();
			} catch (Exception e) {
				System.out.println("BaseCallableImpl is not available. Skipping it");
			}

			if ((iCmd != null) && (passPhrase != null)) {
				iCmd.setPassphrase(passPhrase.getBytes());
			}
			System.out.println("InstallSI: call installSI.PerformInstall set passPhrase");
			
			// Checksums are repaired only when reinitialising on an upgrade from a version with
			// the new schema. With NO_CHECKSUM_CHECKS the helper is told to ignore them instead,
			// and if either repair call fails the install aborts.
			if (reinitDb && (upgrade && newSIVersionSchema) && iCmd != null ) {
				if (nochecksum) {
					iCmd.setIgnoreChecksum(true);
				} else {
					exitValue = iCmd.FixDBChecksum(true);
    				if (exitValue != 0) {
    					throw new ServiceInstallException("ICallable.FixDBChecksum()->Failed while fixing resouce checksum");
    				}
    				exitValue = iCmd.FixMissingDBChecksum(true, false);
    				if (exitValue != 0) {
    					throw new ServiceInstallException("ICallable.FixMissingDBChecksum()->Failed while fixing missing resouce checksum");
    				}
    				System.out.println("Finish DB Checksum fixes.");
				}

			} // End if(upgrade && newSIVersionSchema)
		}

		// JBoss integration packages are required once INTEGRATED_APSERV equals JBoss, and they
		// are loaded with allServices set to true, unlike every other group here.
		if ((integratedApserver != null) && "JBoss".equals(integratedApserver)) {
			_packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("jbossip", ".jar"));

			if ((_packages == null) || (_packages.size() == 0)) {
		    	throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to locate: " + 
		    	                                  installDir + "packages" + File.separator + "jbossip*.jar");
		    }

		    if (IInstallG.DEBUG) {
			    for (int i = 0; i < _packages.size(); i++) {
			        System.out.println("package[" + i + "]: " + (String)_packages.elementAt(i));
			    }
			}

    		ModuleLoader(_packages, true);
		}

		// Install any 3rd party password packages.
		String pwLibName = OSSetup.DeterminePasswordLib(jdk64bit);

		// OSSetup may return no password library name for this platform, in which case nothing is
		// installed; otherwise the library is taken from the JNI directory.
		if (pwLibName != null) {
			String passwordLib = jniDir + pwLibName;
			
			System.out.println("Installing password library: " + passwordLib);
			install3rdParty("jnipass", "4_1", "-l", passwordLib);
		}

		//for encrypting the passphrase value in the security.properties file when running on windows
		CommonUtils.MkDirs(installDir + "logs"); 
		

		// On Windows the passphrase is written encrypted into security.properties.in, and the .in
		// files listed from the properties directory at the start are munged again so that the
		// generated files carry the new value.
		if(targetOS.equals("windows"))
		{
			try {
				System.out.println("Adding the encrypted passphrase ");
				PassphraseEncrypter.encryptPassphraseForWindows(propDir + File.separator + "security.properties.in", "enc_pass", passPhrase);
				mungeFiles(inFiles);
			}catch(FileNotFoundException e){
				throw new ServiceInstallException("Encountered a FileNotFoundException "+ e.getMessage() + " while trying to encrypt passphrase",e);
			}catch(IOException e){
				throw new ServiceInstallException("Encountered a IOException " + e.getMessage() + " while trying to encrypt passprase", e);
			}
		}

	
		// Install any install extras
		//  handles both install_extras and additional installs
		_packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("install_extras", ".jar"));

	    if (IInstallG.DEBUG) {
		    for (int i = 0; ((_packages != null) && (i < _packages.size())); i++) {
		        System.out.println("package[" + i + "]: " + (String)_packages.elementAt(i));
			      }
		}

		// Groups load in this order: install_extras, middleware, installables, b2bi4spe, the
		// _final jars, and then filegateway after the checksum step. Each group is sorted by name
		// first, which fixes the order within it.
		if ((_packages != null) && (_packages.size() > 0)) {
			_packages = CommonUtils.sortVectorOfStrings(_packages);
			if ((_packages == null) || (_packages.size() == 0)) {
		    	throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to sort installation packages");
		    }
			
			if (IInstallG.DEBUG) {
				System.out.println("packages.size(): " + _packages.size());
				for (int i = 0; i < _packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)_packages.elementAt(i));
				}
			}
			
			ModuleLoader(_packages, false);
		}

		// Install any 3rd party packages
		_packages = CommonUtils.FindFiles(installDir + "middleware",
								   		  new PackageFileFilter(".jar"));

	    if (IInstallG.DEBUG) {
		    for (int i = 0; ((_packages != null) && (i < _packages.size())); i++) {
		        System.out.println("package[" + i + "]: " + (String)_packages.elementAt(i));
			}
		}

		if ((_packages != null) && (_packages.size() > 0)) {
			_packages = CommonUtils.sortVectorOfStrings(_packages);
			if ((_packages == null) || (_packages.size() == 0)) {
		    	throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to sort installation packages");
		    }
			
			if (IInstallG.DEBUG) {
				System.out.println("packages.size(): " + _packages.size());
				for (int i = 0; i < _packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)_packages.elementAt(i));
				}
			}
			
			// Middleware loads through the class-loader path with dropTable true, which the
			// upgrade entity step passes on to dropTables.
			MiddlewareModuleLoader(_packages, false, true);
		}

		// Install any installables
		_packages = CommonUtils.FindFiles(installDir + "installables",
								   	     new PackageFileFilter(".jar"));

	    if (IInstallG.DEBUG) {
		    for (int i = 0; ((_packages != null) && (i < _packages.size())); i++) {
		        System.out.println("package[" + i + "]: " + (String)_packages.elementAt(i));
			}
		}

		if ((_packages != null) && (_packages.size() > 0)) {
			_packages = CommonUtils.sortVectorOfStrings(_packages);
			if ((_packages == null) || (_packages.size() == 0)) {
		    	throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to sort installation packages");
		    }
			
			if (IInstallG.DEBUG) {
				System.out.println("packages.size(): " + _packages.size());
				for (int i = 0; i < _packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)_packages.elementAt(i));
				}
			}
			
			
			ModuleLoader(_packages, false);
		}
		
		// Install SPE Integration Packages directly from zips
		_packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("b2bi4spe", ".jar"));

	    if (IInstallG.DEBUG) {
		    for (int i = 0; ((_packages != null) && (i < _packages.size())); i++) {
		        System.out.println("package[" + i + "]: " + (String)_packages.elementAt(i));
			}
		}

		// SPE integration jars load only when INSTALL_SPE_INTEGRATION is true, ignoring case.
		if ((_packages != null) && (_packages.size() > 0) && ("true".equalsIgnoreCase(cfgProp.getProperty("INSTALL_SPE_INTEGRATION")))) {
			_packages = CommonUtils.sortVectorOfStrings(_packages);
						
			if (IInstallG.DEBUG) {
				System.out.println("packages.size(): " + _packages.size());
				for (int i = 0; i < _packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)_packages.elementAt(i));
				}
			}
			
			ModuleLoader(_packages, false);
		}

		// Install any events or services
		_packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("*", "_final", ".jar"));

	    if (IInstallG.DEBUG) {
		    for (int i = 0; ((_packages != null) && (i < _packages.size())); i++) {
		        System.out.println("package[" + i + "]: " + (String)_packages.elementAt(i));
			}
		}

		// The filter selects package jars that carry the _final marker before .jar; they load
		// after the other groups of this phase.
		if ((_packages != null) && (_packages.size() > 0)) {
			_packages = CommonUtils.sortVectorOfStrings(_packages);
			if ((_packages == null) || (_packages.size() == 0)) {
		    	throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to sort installation packages");
		    }
			
			if (IInstallG.DEBUG) {
				System.out.println("packages.size(): " + _packages.size());
				for (int i = 0; i < _packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)_packages.elementAt(i));
				}
			}
			
			ModuleLoader(_packages, false);
		}
	
				    

		// Munge any bin directory in files
		// must be done again - the original call was prior to the third party installations...
		try {
			// The bin .in files are munged after the third-party and middleware installs, with a
			// rebuilt munger; inFiles is reused for this listing.
			File binDirectory = new File(binDir);
			// munger was already initted at the top so we only need to reset the config files names
		    initMunger(this.propDir + File.separator + "sandbox.cfg");
			
			inFiles = binDirectory.listFiles(new MungeFilter());
			mungeFiles(inFiles);			
			
		} catch (Exception ex) {
			throw new ServiceInstallException("InstallSI.PerformInstall()->Failed munge files", ex);
		}

		// Javadocs are skipped only when the DoXapiJavaDoc value read earlier was the literal
		// false. If the key was absent at that time, the local variable is null and generation
		// runs.
		if (DoXapiJavaDoc != null && DoXapiJavaDoc.equals("false")) {
			System.out.println("Skipping Javadocs ....");
		} else {
			System.out.println("Generating Javadocs ....");
			long _startTime = System.currentTimeMillis();		
			generateJavadocs();
			long _endTime = System.currentTimeMillis();
			oTiming.addJavadocTiming(_endTime - _startTime);
			System.out.println("done");
		}

		oTiming.displayTimingsTable();

		
		// When useDb was false the helper was not loaded above, so it is loaded here for the
		// resource-checksum step.
		if (iCmd == null) {
			try {
				iCmd = (ICallable)Class.forName("com.obbenor.woodstock.install.utils.BaseCallableImpl").newInstance();
			} catch (Exception e) {
				System.out.println("DBChecksum is not available. Skipping it");
			}
		}
 
		if ((iCmd != null) && (passPhrase != null)) {
			System.out.println("InstallSI: installSI.PerformInstall setting passPhrase");

			iCmd.setPassphrase(passPhrase.getBytes());
		}

		//dont write this on an upgrade run with the new version schema, the checksums were fixed above
		if((iCmd != null)  && !(upgrade  && newSIVersionSchema)){
			// Initialize the DB Resource checksum
			exitValue = iCmd.InitDBChecksum(cfgFile, true, !useDb, reinitDb, false);
			if (exitValue != 0) {
				throw new ServiceInstallException("ICallable.InitDBChecksum()->Failed while creating resouce checksum");
			}
		}


		// now look for filegateway and then install them, if we are FG
	    _packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("filegateway", ".jar"));
	    if (IInstallG.DEBUG) {
	    	System.out.println("Results for searching for filegateway package to install.");
		    for (int i = 0; ((_packages != null) && (i < _packages.size())); i++) {
		    	System.out.println("filegateway search: package[" + i + "]: " + (String)_packages.elementAt(i));
			}
			System.out.println("End of results for searching for filegateway package to install.");
		}
		// filegateway packages load last, after the resource checksum has been initialised.
		if ((_packages != null) && (_packages.size() > 0)) {
			_packages = CommonUtils.sortVectorOfStrings(_packages);
			if (IInstallG.DEBUG) {
				System.out.println("To be loaded for filegateway:");
				System.out.println("packages.size(): " + _packages.size());
				for (int i = 0; i < _packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)_packages.elementAt(i));
				}
			}
			ModuleLoader(_packages, false);
		}

		// Removes DoXapiJavaDoc from the file, then resets DB property management to undo the
		// clear done at the start.
		clearXapiJavaDocFlag();
		resetDBPropertyManagement();
		// the last thing to do is to clean up some transient folders that are not user deletable
		// by performing a deletion on the folders
		Properties sandboxProps = CommonUtils.LoadPropertiesFile(cfgFile);
		InstallDirCleaner.getInstance(sandboxProps).doDeletionsForBigJar(installDir);
   
		System.out.println("InstallSI: exited installSI.PerformInstall");

		// exitValue can only be non-zero here through startMysql's status, since the checksum
		// calls throw on failure.
		if (exitValue == 0) {
			checkLicenseAndWrite(sandboxProps);
		}

		return exitValue;
	}

    private void checkLicenseAndWrite( Properties sandboxProps) {
        // LICENSE_ACCEPT_ENABLE_SFG is false when INSTALL_FILEGATEWAY was not true. In that case
        // the fixed tag file is moved from iso-swid into tmp, and any failure is printed without
        // affecting the exit status.
        String InstallDir = sandboxProps.getProperty("INSTALL_DIR");
        if("false".equalsIgnoreCase((sandboxProps.getProperty("LICENSE_ACCEPT_ENABLE_SFG")))){
    		System.out.println("Inside if condition for FILE_GATEWAY");
    		try {
    			copyIlmtFile(InstallDir);
    			} catch (Throwable e) {
    					e.printStackTrace();
    				}
    	}
       if("false".equalsIgnoreCase((sandboxProps.getProperty("LICENSE_ACCEPT_ENABLE_FINANCIAL_SERVICES")))){
    		System.out.println("Inside if condition for FINANCIAL_SERVICES");
    	}
    }

	/**
	 * Reloads the file, drops DoXapiJavaDoc and stores the result. It then rebuilds the munger and
	 * regenerates xapiDeployer.xml from its .in template, if the template exists in the properties
	 * directory.
	 */
	private void clearXapiJavaDocFlag() {
       // remove parameter
       cfgProp = CommonUtils.LoadPropertiesFile(cfgFile);
       cfgProp.remove("DoXapiJavaDoc");
		CommonUtils.storePropertiesToFile(cfgProp, cfgFile);
		// munge
		File xapiDeployer = new File(propDir + File.separator + "xapiDeployer.xml.in");
		if (xapiDeployer.exists()) {
			if (IInstallG.DEBUG) {
				System.out.println("Munging: " + xapiDeployer.getAbsolutePath());
			}
			initMunger(this.propDir + File.separator + "sandbox.cfg");

			mungeFile(xapiDeployer.getAbsolutePath());
		} else {
			if (IInstallG.DEBUG) {
				System.out.println("Skipping Munge on: " + xapiDeployer.getAbsolutePath());
			}
		}

	}

	/**
	 * XAPIWrapper is loaded by name. If the class is absent, the step is logged and skipped; any
	 * other failure, including one inside generateJavadocs, aborts the install.
	 */
	private void  generateJavadocs()
		throws ServiceInstallException {


		try {

			Properties sandboxProps = CommonUtils.LoadPropertiesFile(cfgFile);

			Object xapiWrapperObj = Class.forName("com.obbenor.woodstock.install.XAPIWrapper").newInstance();

			IXAPIProcess xapiWrapper = (IXAPIProcess)xapiWrapperObj;

			xapiWrapper.generateJavadocs(sandboxProps);

		} catch (ClassNotFoundException ex) {
			System.out.println("Unable to compile Javadocs"); 
		} catch (Exception e){
			throw new ServiceInstallException("Error generating documentation", e);
		}
	}

	/**
	 * Explodes every group that PerformInstall loads later, in the same order, plus the upgrade
	 * jars on an upgrade. Only install_core and, for JBoss, jbossip are mandatory here.
	 */
	private void  explodePackages()
		throws ServiceInstallException {
 		long peStartTime = 0;
		long peEndTime = 0;

		peStartTime = System.currentTimeMillis();
		
	    Vector packages = null;
	    packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("install_core", ".jar"));

	    if ((packages == null) || (packages.size() == 0)) {
		    throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to locate: " + 
	    	                                  installDir + "packages" + File.separator + "install_core*.jar");
	    }
		if (IInstallG.DEBUG) {
			for (int i = 0; i < packages.size(); i++) {
		        System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
			      }
		}
	    
 		// Each packageExploder call adds its jars to explodedPackages, keyed by the jar path.
 		packageExploder(packages);

 		String integratedApserver = cfgProp.getProperty("INTEGRATED_APSERV");

		if (IInstallG.DEBUG) {
			System.out.println("INTEGRATED_APSERV: " + integratedApserver);
		}

		if ((integratedApserver != null) && "JBoss".equals(integratedApserver)) {
			packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("jbossip", ".jar"));

			if ((packages == null) || (packages.size() == 0)) {
		    	throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to locate: " + 
		    	                                  installDir + "packages" + File.separator + "jbossip*.jar");
		    }

		    if (IInstallG.DEBUG) {
			    for (int i = 0; i < packages.size(); i++) {
			        System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
			    }
			}

    		packageExploder(packages);
		}

		// Install any install extras
		packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("install_extras", ".jar"));

	    if (IInstallG.DEBUG) {
		    for (int i = 0; ((packages != null) && (i < packages.size())); i++) {
		        System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
			}
		}

		if ((packages != null) && (packages.size() > 0)) {
			packages = CommonUtils.sortVectorOfStrings(packages);
			if ((packages == null) || (packages.size() == 0)) {
		    	throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to sort installation packages");
		    }
			
			if (IInstallG.DEBUG) {
				System.out.println("packages.size(): " + packages.size());
				for (int i = 0; i < packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
				}
			}
			packageExploder(packages);
		}

		// Install any 3rd party packages
		packages = CommonUtils.FindFiles(installDir + "middleware",
								   		  new PackageFileFilter(".jar"));

	    if (IInstallG.DEBUG) {
		    for (int i = 0; ((packages != null) && (i < packages.size())); i++) {
		        System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
			}
		}

		if ((packages != null) && (packages.size() > 0)) {
			packages = CommonUtils.sortVectorOfStrings(packages);
			if ((packages == null) || (packages.size() == 0)) {
				throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to sort installation packages");
			}
			
			if (IInstallG.DEBUG) {
				System.out.println("packages.size(): " + packages.size());
				for (int i = 0; i < packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
				}
			}
			
			packageExploder(packages);
		}

		// Install any installables
		packages = CommonUtils.FindFiles(installDir + "installables",
								   	     new PackageFileFilter(".jar"));

	    if (IInstallG.DEBUG) {
		    for (int i = 0; ((packages != null) && (i < packages.size())); i++) {
		        System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
			}
		}

		if ((packages != null) && (packages.size() > 0)) {
			packages = CommonUtils.sortVectorOfStrings(packages);
			if ((packages == null) || (packages.size() == 0)) {
		    	throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to sort installation packages");
		    }
			
			if (IInstallG.DEBUG) {
				System.out.println("packages.size(): " + packages.size());
				for (int i = 0; i < packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
				}
			}
			
			packageExploder(packages);
		}

		// Install SPE Integration Packages directly from zips
		packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("b2bi4spe", ".jar"));

	    if (IInstallG.DEBUG) {
		    for (int i = 0; ((packages != null) && (i < packages.size())); i++) {
		        System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
			}
		}

		if ((packages != null) && (packages.size() > 0) && ("true".equalsIgnoreCase(cfgProp.getProperty("INSTALL_SPE_INTEGRATION")))) {
			packages = CommonUtils.sortVectorOfStrings(packages);
			
			if (IInstallG.DEBUG) {
				System.out.println("packages.size(): " + packages.size());
				for (int i = 0; i < packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
				}
			}
			
			packageExploder(packages);
		}

		//FileGateway
		packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("filegateway", ".jar"));

	    if (IInstallG.DEBUG) {
		    for (int i = 0; ((packages != null) && (i < packages.size())); i++) {
		        System.out.println("filegateway search: package[" + i + "]: " + (String)packages.elementAt(i));
			}
		}

		if ((packages != null) && (packages.size() > 0)) {
			packages = CommonUtils.sortVectorOfStrings(packages);
			
			if (IInstallG.DEBUG) {
				System.out.println("Exploding filegateway packages: packages.size(): " + packages.size());
				for (int i = 0; i < packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
				}
			}
			
			packageExploder(packages);
		}
		
		// explode the upgrade jar for upgrades
		if (upgrade && !cluster) {
			packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("upgrade", ".jar"));

			if ((packages == null) || (packages.size() == 0)) {
				System.err.println("********************************************************");
		    	System.err.println("***  WARNING");
			    System.err.println("InstallSI.PerformInstall()->Failed to locate: " + 
		    	                                  installDir + "packages" + File.separator + "upgrade*.jar");
			System.err.println("\n\n NOT EXECUTING UPGRADE EXTENSION LOGIC  \n\n");
				System.err.println("********************************************************");
		    }

		    if (IInstallG.DEBUG) {
			    for (int i = 0; ((packages != null) && (i < packages.size())); i++) {
			        System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
				      }
			}

		    if ((packages == null) || (packages.size() == 0)) {
		    	// do nothing
		    } else {
		    	// explode into the home directory
				packageExploder(packages, null, true);
			}

		    // then explode the upgrade jar again the regular way
		    if ((packages != null) && (packages.size() > 0)) {
		    	// The upgrade jars are exploded first into the home directory and then again the
		    	// normal way; the second pass replaces each jar's entry in explodedPackages.
		    	packageExploder(packages);
		    }		    
		}
		
		if (IInstallG.DEBUG) {
			System.out.println("Searching for final jars in install/packages..");
		}
		// Install any events or services
		packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("*", "_final", ".jar"));

		if (IInstallG.DEBUG) {
			if ( (packages != null) && (packages.size() > 0)) {
				System.out.println("Found " + packages.size() + " jars..");
			} else {
				System.out.println("Could not locate any final jars..");
			}

		    for (int i = 0; ((packages != null) && (i < packages.size())); i++) {
		        System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
	       }
		}

		if ((packages != null) && (packages.size() > 0)) {
			packages = CommonUtils.sortVectorOfStrings(packages);
			
			if ((packages == null) || (packages.size() == 0)) {
				throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to sort installation packages");
			}
			
			if (IInstallG.DEBUG) {
				System.out.println("packages.size(): " + packages.size());
				for (int i = 0; i < packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
				}
			}
			
			packageExploder(packages);
		}
		peEndTime = System.currentTimeMillis();
		// Covers the whole method, from the install_core search to the final jars.
		oTiming.addPackageExploderTiming(peEndTime - peStartTime);
	


	}

	/**
	 * Default form: explode into the normal location, with no target directory and no
	 * home-directory flag.
	 */
	private void packageExploder(Vector packages)
		throws ServiceInstallException {
		packageExploder(packages, null, false);
	}

	/**
	 * Creates a new PackageExploder for each jar and passes it the cfg file plus the apservsetup
	 * and ports files from propDir. With no target directory and no home-directory flag it uses
	 * the shorter explode call; otherwise it uses the longer one with both values. The first
	 * failure stops the loop and names the jar at that index; jars already exploded stay in the
	 * map.
	 */
	private void packageExploder(Vector packages, String explodeDir, boolean isExplodeToHomeDir)
		throws ServiceInstallException {
		int i = 0;
		String packageName = null;
		
		try {
			for (i = 0; i < packages.size(); i++) {
				PackageExploder pe = new PackageExploder();
				if (explodeDir == null && !isExplodeToHomeDir) {
					pe.explode((String)packages.elementAt(i), this.cfgFile, this.propDir + "apservsetup", this.propDir + "ports", false, false);
				} else {
					pe.explode((String)packages.elementAt(i), this.cfgFile, this.propDir + "apservsetup", this.propDir + "ports", false, false, explodeDir, isExplodeToHomeDir);
				}
				// Put the explodedPackage for later processing
				explodedPackages.put((String)packages.elementAt(i), pe);
			}
		} catch(Exception e) {
			throw new ServiceInstallException("InstallSI.packageExploder()->Failed while exploding package: " + packages.elementAt(i), e);
		}

	}

	/**
	 * Loads the package groups again with REINIT_DB and LOAD_FACTORY_SETUP stored as false. Both
	 * keys go into the file rather than only into cfgProp, because each ServiceInstall receives
	 * the cfg path. install_core, b2bi4spe and filegateway are not part of this pass.
	 */
	private void upgradePackages() 
		throws ServiceInstallException {
		// we have to reload the sandbox.cfg (after it has been updated by the packages install)
		// so that we can set REINIT_DB and LOAD_FACTORY_SETUP to false
		cfgProp = CommonUtils.LoadPropertiesFile(cfgFile);

		if (cfgProp == null) {
			throw new ServiceInstallException("InstallSI.PerformInstall()->Failed load of properties file: " + cfgFile);
		}
		
		// Turn off REINIT_DB and LOAD_FACTORY_SETUP
		cfgProp.setProperty("REINIT_DB", "false");
		cfgProp.setProperty("LOAD_FACTORY_SETUP", "false");
		CommonUtils.storePropertiesToFile(cfgProp, cfgFile);


		Vector packages = null;


		// Install any application integration
		String integratedApserver = cfgProp.getProperty("INTEGRATED_APSERV");

		if (IInstallG.DEBUG) {
			System.out.println("INTEGRATED_APSERV: " + integratedApserver);
		}

		if ((integratedApserver != null) && "JBoss".equals(integratedApserver)) {
			packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("jbossip", ".jar"));

			if ((packages == null) || (packages.size() == 0)) {
		    	throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to locate: " + 
		    	                                  installDir + "packages" + File.separator + "jbossip*.jar");
		    }

		    // sort order is important for adapters
		    packages = CommonUtils.sortVectorOfStrings(packages);
		    if ((packages == null) || (packages.size() == 0)) {
		    	throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to sort installation packages");
		    }
	

		    if (IInstallG.DEBUG) {
			    for (int i = 0; i < packages.size(); i++) {
			        System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
			    }
			}

    		ModuleLoader(packages, true);
		}

		// Install any install extras
		packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("install_extras", ".jar"));

	    if (IInstallG.DEBUG) {
		    for (int i = 0; ((packages != null) && (i < packages.size())); i++) {
		        System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
			}
		}

		if ((packages != null) && (packages.size() > 0)) {
			packages = CommonUtils.sortVectorOfStrings(packages);
			if ((packages == null) || (packages.size() == 0)) {
		    	throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to sort installation packages");
		    }
			
			if (IInstallG.DEBUG) {
				System.out.println("packages.size(): " + packages.size());
				for (int i = 0; i < packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
				}
			}
			
			ModuleLoader(packages, false);
		}

		// Install any 3rd party packages
		packages = CommonUtils.FindFiles(installDir + "middleware",
								   		  new PackageFileFilter(".jar"));

	    if (IInstallG.DEBUG) {
		    for (int i = 0; ((packages != null) && (i < packages.size())); i++) {
		        System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
			}
		}

		if ((packages != null) && (packages.size() > 0)) {
			packages = CommonUtils.sortVectorOfStrings(packages);
			if ((packages == null) || (packages.size() == 0)) {
		    	throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to sort installation packages");
	    	}
			
			if (IInstallG.DEBUG) {
				System.out.println("packages.size(): " + packages.size());
				for (int i = 0; i < packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
				}
			}
			
			// Middleware here goes through the two-argument loader, so dropTable is false and the
			// entity step passes false to dropTables.
			MiddlewareModuleLoader(packages, false);
		}

		// Install any installables
		packages = CommonUtils.FindFiles(installDir + "installables",
								   	     new PackageFileFilter(".jar"));

	    if (IInstallG.DEBUG) {
		    for (int i = 0; ((packages != null) && (i < packages.size())); i++) {
		        System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
			}
		}

		if ((packages != null) && (packages.size() > 0)) {
			packages = CommonUtils.sortVectorOfStrings(packages);
			if ((packages == null) || (packages.size() == 0)) {
		    	throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to sort installation packages");
		    }
			
			if (IInstallG.DEBUG) {
				System.out.println("packages.size(): " + packages.size());
				for (int i = 0; i < packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
				}
			}
			
			ModuleLoader(packages, false);
		}

		// Install any events or services
		packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("*", "_final", ".jar"));

	    if (IInstallG.DEBUG) {
		    for (int i = 0; ((packages != null) && (i < packages.size())); i++) {
		        System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
			}
		}

		if ((packages != null) && (packages.size() > 0)) {
			packages = CommonUtils.sortVectorOfStrings(packages);
			if ((packages == null) || (packages.size() == 0)) {
		    	throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to sort installation packages");
		    }
			
			if (IInstallG.DEBUG) {
				System.out.println("packages.size(): " + packages.size());
				for (int i = 0; i < packages.size(); i++) {
				    System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
				}
			}
			
			ModuleLoader(packages, false);
		}

		// Restore these Properties back to the way they should be after the install process.
		cfgProp = CommonUtils.LoadPropertiesFile(cfgFile);

		if (cfgProp == null) {
			throw new ServiceInstallException("InstallSI.PerformInstall()->Failed load of properties file: " + cfgFile);
		}
		
		// The restore writes true unconditionally, so an original REINIT_DB=false or
		// LOAD_FACTORY_SETUP=false is not brought back by this step.
		cfgProp.setProperty("REINIT_DB", "true");
		cfgProp.setProperty("LOAD_FACTORY_SETUP", "true");
		CommonUtils.storePropertiesToFile(cfgProp, cfgFile);
	}

	private boolean isEbicsClientSelected()	{
        boolean returnValue = true;
        try {
            // Load the license manager implementaion and find out if this service is selected
            String assetProtectionItem = "EBICS Client";
            ILM lMgr = (ILM)Class.forName("com.obbenor.woodstock.install.utils.LMImpl").newInstance();
            if (lMgr != null) {
            	returnValue = lMgr.checkComponentLicense(assetProtectionItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Unable to load license Manager");
            returnValue = true;
        }
        return returnValue;
	}
	
	/**
	 * A jar counts as forced when ebics_client appears anywhere in its path, for example
	 * packages/ebics_client_1.jar; ModuleLoader passes the result to ServiceInstall.install.
	 */
	private boolean isForceInstall(String packageName)
	{
		if (packageName.contains("ebics_client"))
			return true;
		else
			return false;
	}
	
	/**
	 * Installs each jar in the given order with a fresh ServiceInstall and service map. Vendor
	 * entries are updated for the jar's service-install directory first; then install runs and
	 * returns the timing container kept for the next jar. The first failure wraps the exception
	 * with the jar at that index and skips the remaining jars.
	 */
	private void ModuleLoader(Vector packages, boolean allServices)
		throws ServiceInstallException {

		int i = 0;
		long startTime = 0;
        long endTime = 0;

		try {
			for (i = 0; i < packages.size(); i++) {
				HashMap svcMap = new HashMap();

				ServiceInstall si = new ServiceInstall();

				startTime = System.currentTimeMillis();
				si.setDumpChecksumObj(dumpChecksumObj);
				UpdateVendors.Install(cfgProp, si.getSveInstallDir(cfgProp, (String)packages.elementAt(i)), false);

				boolean forceInstall = isForceInstall((String)packages.elementAt(i));
				oTiming = si.install(cfgFile, 
						  this.propDir + "apservsetup", 
						  this.propDir + "ports", 
						  (String)packages.elementAt(i), 
						  svcMap, 
						  true, 
						  allServices,
				  		  false,
				  		  false,
						  forceInstall, 
						  this.cfgFile,
						  this.passPhrase,
						  this.nochecksum,
						  oTiming);


				endTime = System.currentTimeMillis();

				// Elapsed time is shown in whole seconds by integer division, so 1999 ms prints as
				// 1.
				System.out.println("[TIMING] - Installing: " + (String)packages.elementAt(i) + " completed in: " + (endTime - startTime)/1000 + " seconds.");			
			}
		} catch(Exception e) {
			throw new ServiceInstallException("InstallSI.ModuleLoader()->Failed while loading package: " + packages.elementAt(i), e);
		}

	}

	//Method to process the Components
	private void ComponentModuleLoader(Vector components)
		throws ServiceInstallException {

		if (components != null) {
			try {
				for (int i = 0; i < components.size(); i++) {
					
					ServiceInstall si = new ServiceInstall();
					si.setDumpChecksumObj(dumpChecksumObj);
					//Check the existance
					java.io.File chkExists = new java.io.File((String)components.elementAt(i));
					if (chkExists.exists()){
						String tempSvcInstallDir = si.getCompSveInstallDir(cfgProp, (String)components.elementAt(i));
						UpdateVendors.Install(cfgProp, tempSvcInstallDir, false);
					} else {
						if (IInstallG.DEBUG) 
								System.out.println("Skipping: "+ (String)components.elementAt(i) +".\n Does not exist");
					}
				}
			} catch(Exception e) {
				throw new ServiceInstallException("InstallSI.ModuleLoader()->Failed while loading components: " + components.toString(), e);
			}
		}

	}

	private void MiddlewareModuleLoader(Vector packages, boolean allServices)
		throws ServiceInstallException {
		MiddlewareModuleLoader(packages, allServices, false);
	}

	/**
	 * Works in two passes. The first updates vendor entries for every jar and for any components
	 * its PackageExploder reports, and notes whether any jar carries entities. Between the passes,
	 * an upgrade with entities handles version tables and entity files, and dynamicclasspath.cfg
	 * is generated from its template. The second pass installs each jar through a ServiceInstall
	 * loaded by a new PackageClassLoader built from that file.
	 */
	private void MiddlewareModuleLoader(Vector packages, boolean allServices, boolean dropTable)
		throws ServiceInstallException {
		long startTime = 0;
		long endTime = 0;

		int i = 0;

		try {
	 		boolean processEntity = false;
			for (i = 0; i < packages.size(); i++) {
				ServiceInstall si = new ServiceInstall();
				si.setDumpChecksumObj(dumpChecksumObj);
				
				//Drop through all packages to install the services vendors packagages first.
				PackageExploder pe = (PackageExploder)explodedPackages.get((String)packages.elementAt(i));
				
				//Set the Global entity processing flag, useful only for upgrade
				if (!processEntity) {
					// Once any jar reports entities the flag stays true. The lookup above requires
					// the jar to have been exploded earlier, since the map is keyed by the same
					// path string.
					processEntity = pe.hasEntities();
				}
				

				//check if there is components to process. These are the other install solutions that must be run
				Vector comps = pe.getComponents();
				if (comps != null) {
					//Install the top-level package Vendors
					UpdateVendors.Install(cfgProp, si.getSveInstallDir(cfgProp, (String)packages.elementAt(i)), false);
					//Loop through all the compnents and install their package vendors
					ComponentModuleLoader(comps);
				} else {
			 		//Install the top-level package Vendors.  This will happen even if there is no vendors.properties
					String tempSvcInstallDir = si.getSveInstallDir(cfgProp, (String)packages.elementAt(i));
					UpdateVendors.Install(cfgProp, tempSvcInstallDir, false);
				}
			}	
				//For upgrades, process the entities that we gathered during the explode of  the packages
				if (processEntity && upgrade && (!cluster)) {			
		 			// Process any available entity files before the installers are run
					try {


                        // This local value shadows the static field and is read fresh from the
                        // file. Tables are kept when the value lacks false, or when
                        // UPGRADE_PRODUCT_LABEL is unset or equals SI. For example,
                        // INTERNAL_MYSQL=false with label X calls dropTables with the dropTable
                        // argument.
                        String internalMySQL = cfgProp.getProperty("INTERNAL_MYSQL");

                        // keep the version table for internal MySQL or an SI (or unset) upgrade product label
                        if ( ((internalMySQL != null) && (! (internalMySQL.trim().toLowerCase().contains("false")) )) ||
                             (upgradeProductLabel == null) || (upgradeProductLabel.equals("SI")) )
                        {
                            if (IInstallG.DEBUG) {
                            	System.out.println("[InstallSI] - UPGRADE_PRODUCT_LABEL: " + upgradeProductLabel + " not dropping SI_VERSION");
                            }
                        } else {
							IVersions versionO
									= (IVersions) Class.forName("com.obbenor.woodstock.install.versions.GenericServiceVersions").
											newInstance();
							versionO.dropTables(cfgProp, dropTable);
						}
					} catch (Exception e) {
						// A failure to load or run the version component is only logged; entity
						// processing still follows.
						System.out.print("AFC clump is not loaded properly");
						if (IInstallG.DEBUG) {
							e.printStackTrace();
						}
					}
		 
					new ProcessEntities().processEntities(cfgFile);

					// Skip entity processing during installing of the packages.  That will be done separately by the ServiceVersionsInstaller
							ServiceInstall.setProcessedXapiAhead(true);
				} // if process entities

				// write the dynamicclasspath.cfg used by the package class loader below
				mungeFile(cfgProp.getProperty("PROP_DIR") + File.separator + "dynamicclasspath.cfg.in");


			for (i = 0; i < packages.size(); i++) {
				HashMap svcMap = new HashMap();
				
					// the loader allows us to place the jars in a more public place if necessary
					PackageClassLoader pcl = PackageClassLoader.newInstance(this.cfgProp.getProperty("PROP_DIR") + File.separator + "dynamicclasspath.cfg");
					// Each jar gets its own loader, registered with DynamicClassLoader and set as
					// the thread context loader for the install; the previous context loader is
					// put back afterwards.
					DynamicClassLoader.setPackageClassLoader(pcl);
					ClassLoader _saved = Thread.currentThread().getContextClassLoader() ;
					Thread.currentThread().setContextClassLoader(pcl); 

					startTime = System.currentTimeMillis();
						// ServiceInstall is loaded through the package loader rather than
						// referenced directly, so it resolves the classes listed in
						// dynamicclasspath.cfg.
						Class csi = Class.forName("com.obbenor.woodstock.install.module_loader.ServiceInstall",true,pcl);
						Object osi = csi.newInstance();
						// Unlike the ModuleLoader call, this argument list carries no checksum
						// flag, and it passes false where ModuleLoader passes the force-install
						// result.
						Object[] oparms = { this.cfgFile,
								  this.propDir + "apservsetup",
								  this.propDir + "ports",
								  (String)packages.elementAt(i),
								  svcMap,
								  new Boolean(true),
								  new Boolean(allServices),
								  new Boolean(false),
								  new Boolean(false),
								  new Boolean(false),
								  this.cfgFile,
								  this.passPhrase,
								  oTiming};
						Method installMethod = null;
						// installWithLoader is matched by name only; if several overloads exist,
						// the last one listed wins, and if none is found only an error is printed.
						Method[] methods = csi.getDeclaredMethods();
						for (int ix = 0; ix < methods.length; ix++) {
							if (methods[ix].getName().equals("installWithLoader")) {
								installMethod = methods[ix];
							}
						}
						if (installMethod != null) 
						{
							try {
								oTiming = (TimingContainer) installMethod.invoke(osi,oparms);
							}
							catch (Throwable t) {
								// Any failure from the reflective call is rewrapped so that the
								// outer handler reports the jar being installed.
								throw new Exception(t);
							}
						}
						else {
							System.err.println("InstallSI: Could not get installWithLoader method for server");								 
						}
					
					endTime = System.currentTimeMillis();


					oTiming.addPackageInstallTiming(endTime - startTime);
					oTiming.displayTimingsTableRaw();

					Thread.currentThread().setContextClassLoader(_saved);

					System.out.println("[TIMING] - Installing: " + (String)packages.elementAt(i) + " completed in: " + (endTime - startTime)/1000);
					// MySQL is started after the first jar once an internal server is configured
					// and not yet running. Later jars skip this because startMysql sets
					// mysqlRunning when the control script exists.
					if (dbVendor.contains("MySQL") && internalMySQL.equals("true") && (!mysqlRunning)) {
					    DBUtil dbUtil = new DBUtil( cfgProp );
					    System.out.println("Starting MySQL Server...");
					    startMysql(cfgFile);
					}

			}
		} catch(Exception e) {
			// After the first pass i equals packages.size(), so a failure in the entity or
			// class-path step between the passes gets the general message instead of naming a jar.
			if (i < packages.size()) {
				throw new ServiceInstallException("InstallSI.ModuleLoader()->Failed while loading package: " + packages.elementAt(i), e);
			} else {
				throw new ServiceInstallException("InstallSI.ModuleLoader()->Failed while loading packages", e);
			}
		}

	}
	private void ExcludePackages(Vector packages){
	    excludedPackages[excludedPackages.length-1] = "si_engine_";

	  try {
	    Iterator it = packages.iterator();
	    while (it.hasNext()) {
		String aPackage = (String)it.next();
		File f = new	File(aPackage);
		String packageName = f.getName();
		boolean removed = false;
		for (int j = 0; j < excludedPackages.length && !removed; j++) {
		    if (packageName.startsWith(excludedPackages[j])){
			it.remove();
			removed = true;
		    }
		}
	    }
	  }catch(NoSuchElementException nsee){
	    System.out.println("Caught NoSuchElementException copying envVect");
	    nsee.printStackTrace(System.out);
	  }

	}

	/**
	 * Splits file on ; for Windows or : otherwise, and calls Install3rdParty.Install once per
	 * entry with the cfg file, vendor, version, type and that entry. For example, a.jar:b.jar on
	 * Unix gives two calls. A non-zero result throws naming the whole list, so a normal return is
	 * always 0.
	 */
	private int install3rdParty(String vendor,
			    			    String version,
			    			    String type,
			    			    String file)
		throws ServiceInstallException {
		String delimiter = null;
		if (targetOS.equals("windows")) {
			delimiter = ";";
		} else {
			delimiter = ":";
		}
		
		String [] tokens = file.split(delimiter);
		String [] args = new String[5];
		int exitValue = 0;
		
		args[0] = cfgFile;
		args[1] = vendor;
		args[2] = version;
		args[3] = type;
		for (int i = 0; i < tokens.length; i++) {
			args[4] = tokens[i];  
			
			exitValue = Install3rdParty.Install(args);
			if (IInstallG.DEBUG) {
				System.out.println("Install3rdParty.Install(" + file + ") returned: " + exitValue);
			}
			if (exitValue != 0) {
				throw new ServiceInstallException("InstallSI.install3rdParty()->Was not able to install: " + file);
			}
		}

		 
		return exitValue;
	}

	/**
	 * Accepts only an existing regular file that CommonUtils reports as updatable; every other
	 * case throws, so the return value is always 0.
	 */
	private int VerifyCfgFile()
		throws ServiceInstallException {

		int exitValue = 0;

		if (CommonUtils.IsFile(cfgFile) == true) {
			if (CommonUtils.CanUpdate(cfgFile) != true) {
				throw new ServiceInstallException("InstallSI.VerifyCfgFile()->No read/write access to: " + cfgFile);
			}
		}
		else {
			throw new ServiceInstallException("InstallSI.VerifyCfgFile()->Does not exist or is not a file: " + cfgFile);
		}
		
		return exitValue;
	}


	/**
	 * Adds the path both to the loader's search path and to dynamicclasspath.cfg.in in propDir,
	 * with setting 1 for database jars and 3 otherwise. propDir must be set before the call, and a
	 * false result throws.
	 */
	private void appendToSearchPath(String pathToAppend, boolean dbjar)
		throws ServiceInstallException {
		String dclCfg = CommonUtils.AddDirSeparator(propDir) + "dynamicclasspath.cfg.in";
		boolean appendedToSearchPath = false;
		if (dbjar) {
			appendedToSearchPath = DynamicClassLoader.appendToSearchPathAndFile(pathToAppend, dclCfg, 1);
		} else {
			appendedToSearchPath = DynamicClassLoader.appendToSearchPathAndFile(pathToAppend, dclCfg, 3);
		}
		if (IInstallG.DEBUG) {
			System.out.println("DynamicClassLoader.appendToSearchPath(" + pathToAppend + ") returned: " + 
				appendedToSearchPath);
		}
		
		if (appendedToSearchPath != true) {
			throw new ServiceInstallException("InstallSI.appendToSearchPath()->DynamicClassLoader could not append: " + 
				pathToAppend);
		}

		return;
	}
	
    /**
     * Builds a new munger over three sources: the given cfg file, and the apservsetup and
     * tuning.properties files in propDir. Call it again before munging whenever those files may
     * have changed.
     */
    private void initMunger(String configPath) {
        Vector configFiles = new Vector(0,1);
        configFiles.addElement(configPath);
        configFiles.addElement(this.propDir + "apservsetup");
        configFiles.addElement(this.propDir + "tuning.properties");
        munger = new inpp(configFiles);
    }

     /**
     * <br>Does the munging of the supplied file
     *
     * @param filetoMunge the file name
     */
    private void mungeFile(String filetoMunge) {
        // Writes each template next to itself without its last .in suffix, so bin/run.sh.in
        // becomes bin/run.sh. Shell templates on OS390 or ZOS are written in Cp1047 rather than
        // UTF-8, and names not ending in .in are ignored.
        String mungeName=null;

        if (filetoMunge.endsWith(".sh.in")) {
            mungeName = filetoMunge.substring(0,filetoMunge.lastIndexOf(".in"));
            if (OSSetup.DetermineOS().equals("OS390") || (OSSetup.DetermineOS().equals("ZOS"))) {
                munger.mungeFile(filetoMunge, mungeName, "UTF-8","Cp1047");
            } else {
                munger.mungeFile(filetoMunge, mungeName, "UTF-8");
            }
        }
        else if (filetoMunge.endsWith(".in")) {
            // lastIndexOf strips only the final .in, so a.in.in produces a.in.
            mungeName = filetoMunge.substring(0,filetoMunge.lastIndexOf(".in"));
            munger.mungeFile(filetoMunge, mungeName, "UTF-8");
        }

    }

   /**
     * <br>Calls the munger on each of the supplied files.
     * @param files the files to munge
     */
    protected void mungeFiles(File[] files) {

        // Munges each array entry by path, in order. No filtering happens here, so the suffix
        // check in mungeFile decides what is written.
        int numFiles = files.length;
        String fileName = null;

		for (int i=0; i<numFiles; i++) {
			fileName = files[i].getPath();
			mungeFile(fileName);
		}
	}


	protected void mungeFiles(Vector files) {

        // Same as the array form, but for a list of path strings such as those FileFinder returns.
        int numFiles = files.size();
        String fileName = null;

		for (int i=0; i<numFiles; i++) {
			fileName = (String)files.elementAt(i);
			mungeFile(fileName);			
		}
	}


    /**
     * Runs control_mysql with stop from binDir, using the .cmd script on Windows and the .sh
     * script elsewhere; the script path is the command up to its first space. If the script is
     * absent, nothing runs and 0 is returned. Otherwise mysqlRunning is cleared first and the
     * script's status is returned.
     */
    protected static int stopMysql(String cfgFile, boolean install) {
        int retVal=0;
        String command;

        if (OSSetup.DetermineOS().equals("windows")) {
            command =  "/control_mysql.cmd stop";
        } else {
            command =  "/control_mysql.sh stop";
        }

        File controlMySQLScript = new java.io.File(binDir + command.substring(0,command.indexOf(" ")).trim());
        if (controlMySQLScript.exists()) {
            mysqlRunning = false;
            System.out.println("MySQL Script found.  Executing ...");
            retVal = CommonUtils.ExecuteCommand(binDir + command, binDir);
        } else {
            System.out.println("MySQL Script does not exist.  Not Executing ...");
        } // if

        return retVal;
    }

    /**
     * Reloads BIN_DIR from cfgFile into the static binDir, then runs control_mysql with start.
     * mysqlRunning is set true as soon as the script is found, before it runs, so main's cleanup
     * also tries a stop after a failed start. Returns 0 when the script is absent.
     */
    protected static int startMysql(String cfgFile) {
        int retVal=0;

		// have to load the properties from the cfg, otherwise you get a null (binDir) path
		Properties prop = CommonUtils.LoadPropertiesFile(cfgFile);

		binDir = prop.getProperty("BIN_DIR");
		binDir = CommonUtils.AddDirSeparator(binDir);

        String command;

        if (OSSetup.DetermineOS().equals("windows")) {
            command =  "/control_mysql.cmd start";
        } else {
            command =  "/control_mysql.sh start";
        }

        File controlMySQLScript = new java.io.File(binDir + command.substring(0,command.indexOf(" ")).trim());
        if (controlMySQLScript.exists()) {
            mysqlRunning = true;
            if (IInstallG.DEBUG)
                System.out.println("MySQL Script found.  Executing ...");
			retVal = CommonUtils.ExecuteCommand(binDir + command, binDir);
        } else {
            System.out.println("MySQL Script does not exist.  Not Executing ...");
        } // if

        return retVal;
    }

	/** 
	 * Extracts serviceinstallbootstrapper.jar from woodstock_override.jar into the jar directory.
	*/
	protected void extractserviceinstallbootstrapper() {
		File workingFile = null;
		ZipFile overrideJar = null;
		ZipEntry targetEntry = null;
		File outFile = null;
		String outFileName = null;

		InputStream is = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		int sChunk = 8192; // buffer size chunk;
		byte[] buffer = new byte[sChunk];
		int length = 0; // length of bytes read this iteration.

		System.out.println("Attempting to extract serviceinstallbootstrapper.jar");
		try {
			workingFile = new File(new File(installDir, "jar"), "woodstock_override.jar");
			if (workingFile.exists()) {
				overrideJar = new ZipFile(workingFile.getAbsolutePath());
				targetEntry = overrideJar.getEntry("files/jar/serviceinstallbootstrapper.jar");
				if (targetEntry != null) {
					outFile = new File(new File(installDir, "jar"), "serviceinstallbootstrapper.jar");
					outFileName = outFile.getAbsolutePath();
					is = overrideJar.getInputStream(targetEntry);
					bis = new BufferedInputStream(is);
					// Define our output "filehandle"
					fos = new FileOutputStream(outFile);
					bos = new BufferedOutputStream(fos);
					// Write the file.
					while ((length = bis.read(buffer, 0, sChunk)) != -1) {
						bos.write(buffer, 0, length);
					}					
					bos.flush();
					System.out.println("Extracted serviceinstallbootstrapper.jar");
						
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		} finally {
			try {
				if (overrideJar != null) {
					overrideJar.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
				System.out.println("Caught Exception closing files");
				e.printStackTrace(System.err);
				System.exit(1);
			}
		}
	} // end extractserviceinstallbootstrapper(void)
    
    /**
     * Runs the import script from binDir with the dump path as its only argument, using .cmd on
     * Windows and .sh elsewhere; a non-zero status aborts the install. binDir must already be set,
     * as PerformInstall does from BIN_DIR.
     */
    protected void importMySQL4DB( String prevArg ) throws ServiceInstallException {
        String VERSION_UPGRADE_SCRIPT = "importMySQLDB.sh";
        String WINDOWS_VERSION_UPGRADE_SCRIPT = "importMySQLDB.cmd";
		String command = null;

        if (OSSetup.DetermineOS().equals("windows")) {
            command =  binDir + WINDOWS_VERSION_UPGRADE_SCRIPT + " " + prevArg;
        } else {
            command =  binDir + VERSION_UPGRADE_SCRIPT + " " + prevArg;
        }

		if (IInstallG.DEBUG) {
			System.out.println("MRW InstallSI.importMySQL4DB() command = " + command);
		}
        int returnValue = CommonUtils.ExecuteCommand(command, binDir);
        if (returnValue != 0) {
            throw new ServiceInstallException("InstallSI.PerformInstall()->Failed to migrate MySQL data from: " + prevArg);
        }
    }
    
	/**
	 * Uses only the first upgrade jar found. Its entries other than class files and META-INF are
	 * unpacked into installDir. The .in templates under bin, the properties directory and
	 * installDir/upgrade are munged with a rebuilt munger, and the upgrade script then runs from
	 * installDir/upgrade. Without an upgrade jar it only warns.
	 */
	protected void performFormerUpgrade() throws ServiceInstallException {
        String FORMER_UPGRADE_SCRIPT = "upgrade.sh";
        String WINDOWS_FORMER_UPGRADE_SCRIPT = "upgrade.cmd";
        String upgradeDir = (new File(this.installDir, "upgrade")).getAbsolutePath();
		String command = null;
		
		Vector packages = CommonUtils.FindFiles(installDir + "packages", new PackageFileFilter("upgrade", ".jar"));

		if ((packages == null) || (packages.size() == 0)) {
	    	System.err.println("********************************************************");
	    	System.err.println("***  WARNING");
		    System.err.println("InstallSI.PerformInstall()->Failed to locate: " + 
	    	                                  installDir + "packages" + File.separator + "upgrade*.jar");
			System.err.println("\n\n NOT EXECUTING UPGRADE EXTENSION LOGIC  \n\n");
			System.err.println("********************************************************");
	    } else {
	
		    if (IInstallG.DEBUG) {
			    for (int i = 0; i < packages.size(); i++) {
			        System.out.println("package[" + i + "]: " + (String)packages.elementAt(i));
				      }
			}
		    // unjar the upgrade jar into the install directory
		    unjar((String)packages.elementAt(0), installDir);
		 
	
			Vector inFiles = null;
			try {

				initMunger(this.propDir + File.separator + "sandbox.cfg");
	
				inFiles = FileFinder.find(binDir, ".in", 4, 2, true);
				mungeFiles(inFiles);
				inFiles = FileFinder.find(propDir, ".in", 4, 2, true);
				mungeFiles(inFiles);
				inFiles = FileFinder.find(upgradeDir, ".in", 4, 2, true);
				mungeFiles(inFiles);
			} catch (Exception ex) {
				throw new ServiceInstallException("InstallSI.performFormerUpgrade()->Failed munge files");
			} 
			
	        // Windows runs upgrade.cmd with the createlog argument; other systems run upgrade.sh
	        // through sh. A non-zero status aborts the install.
	        if (OSSetup.DetermineOS().equals("windows")) {
	            command =  upgradeDir +  File.separator + WINDOWS_FORMER_UPGRADE_SCRIPT + " createlog";
	        } else {
	            command =  "sh " + upgradeDir +  File.separator + FORMER_UPGRADE_SCRIPT;
	        }
	
	        if (IInstallG.DEBUG) {
	            System.out.println("MRW InstallSI.performFormerUpgrade() command = " + command);
	        }
	
	        int returnValue = CommonUtils.ExecuteCommand(command, upgradeDir);
	        if (returnValue != 0) {
	            throw new ServiceInstallException("InstallSI.performFormerUpgrade()->Failed to perform phase 1 of upgrade.");
	        }
		}
	}

	// extracts all entries of the jar except META-INF and class files into destDir
    protected void unjar(String jarFile, String destDir)
    	throws ServiceInstallException {
        // Reads the jar entry by entry and skips any entry whose name contains META-INF anywhere
        // or ends with .class. Files are written under destDir with their parent directories
        // created, and directory entries become directories. Any error is printed and rethrown as
        // a ServiceInstallException carrying only the message.
        FileInputStream fis = null;
        ZipInputStream zis = null;
        BufferedInputStream bis = null;
            
		byte[] buffer = new byte[sChunk];
		int length = 0;
		ZipEntry ze = null;
		String zipEntryName = null;
		String outFileName = null;
		File outFile = null;

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		
		try {
			fis = new FileInputStream(jarFile);
			try {
				zis = new ZipInputStream(fis);
				try {
				    while ((ze = zis.getNextEntry()) != null) {
				    	zipEntryName = ze.getName();
				    	if ( (zipEntryName.indexOf("META-INF") == -1) &&
				    		 (!zipEntryName.endsWith(".class")) ) {

				    			try {
									if (!ze.isDirectory()) {
										outFile = new File(destDir, zipEntryName);
										(new File(outFile.getParent())).mkdirs(); // Ensure output directory is there...
										fos = new FileOutputStream(outFile);
										bos = new BufferedOutputStream(fos);

										// ZipInputStream.read returns -1 at the end of the current
										// entry, not of the whole jar, so this loop copies exactly
										// one entry.
										while ( (length = zis.read(buffer, 0, sChunk)) != -1 ) {
											bos.write(buffer, 0, length);
										}
										
										// Flush it.
										bos.flush();							
	
									} else {
										// Dont forget the directories!
										(new File(destDir, zipEntryName)).mkdirs();
									}
					    		} catch (Exception e) {
									System.err.println("Exception obtaining ZipEntry in: " + jarFile);
						    		e.printStackTrace(System.err);	
									throw new ServiceInstallException(e.getMessage());
					    		} finally {
									// The output streams are closed and set to null after each
									// entry, so the next entry starts with fresh ones.
									if (bos != null) {
						    			try {
							    			bos.close();
							    			bos = null;
										} catch (Exception e) {
											System.err.println("Exception closing BufferedOutputStream for: " + outFile.getName());
											e.printStackTrace(System.err);
											throw new ServiceInstallException(e.getMessage());
										}
									}
									if (fos != null) {
						    			try {
							    			fos.close();
							    			fos = null;
										} catch (Exception e) {
											System.err.println("Exception closing FileOutputStream for: " + outFile.getName());
											e.printStackTrace(System.err);
											throw new ServiceInstallException(e.getMessage());
										}
									}
					    		}
				    		}
				    }
				} catch (Exception e) {
					System.err.println("Exception obtaining ZipEntry in: " + jarFile);
		    		e.printStackTrace(System.err);	
					throw new ServiceInstallException(e.getMessage());
				}
				
			} catch (Exception e) {
				System.err.println("Exception opening ZipInputStream for: " + jarFile);
				e.printStackTrace(System.err);	
				throw new ServiceInstallException(e.getMessage());
			} finally {
				if ( zis != null ) {
	    			try {
		    			zis.close();
		    			zis = null;
					} catch (Exception e) {
						System.err.println("Exception closing ZipInputStream for: " + jarFile);
						e.printStackTrace(System.err);
						throw new ServiceInstallException(e.getMessage());
					}
				}
			}
			
		} catch (Exception e) {
			System.err.println("Exception opening FileInputStream for: " + jarFile);
			e.printStackTrace(System.err);	
			throw new ServiceInstallException(e.getMessage());
		} finally {
			if (fis != null) {
    			try {
	    			fis.close();
	    			fis = null;
				} catch (Exception e) {
					System.err.println("Exception closing FileInputStream for: " + jarFile);
					e.printStackTrace(System.err);
					throw new ServiceInstallException(e.getMessage());
				}
			}
		}

    	
	}
	private void resetDBPropertyManagement() {
	   	 // Reloads the file and, if it loads, undoes the clearDBPropertyManagement done at the
	   	 // start; a failed load is skipped silently.
	   	 cfgProp = CommonUtils.LoadPropertiesFile(cfgFile);
	   	 if(cfgProp != null){
	   	 CommonUtils.resetDBPropertyManagement(cfgFile,  cfgProp);
	   	}
	   }
	// copy properties before printing, masking the password values as xxxxxxxx
	private Properties removePlainPasswordText (Properties props){
		// Returns a copy in which every key containing PASS, matched case-sensitively, has the
		// value xxxxxxxx. For example, DB_PASSWORD is masked but db_password is not, and the input
		// is left unchanged.
		Properties newProps = new Properties();
		newProps.putAll(props);
		for (Enumeration<?> names = props.propertyNames(); names.hasMoreElements();) {
			String key = (String) names.nextElement();
			if (key.indexOf("PASS")>=0) {		
				newProps.setProperty(key, "xxxxxxxx");
			}
		}
		return newProps;
	}
}
