package com.obbenor.woodstock.install.module_loader;

import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.install.utils.TimingContainer;
import com.obbenor.woodstock.install.versions.BaseServiceVersions;
import com.obbenor.woodstock.ldr.DynamicClassLoader;

import driver.inpp;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * The installation of a service package, and the mode the installer runs in.
 */
public class ServiceInstall {

	/**
	 * True when the installer (re)initialises the database, as it does unless told otherwise;
	 * steps that write rows into the database (system keys) run only then.
	 */
	public static boolean reinitDb = true;

	/** True while the installer applies a patch (changes are then logged as patch changes). */
	private static boolean patchMode = false;

	public static boolean isPatchMode() {
		return patchMode;
	}

	public static void setPatchMode(boolean mode) {
		patchMode = mode;
	}

	/** The time (milliseconds) spent generating the API documentation, over all packages. */
	public static long javadocTiming = 0;

	/** Set when the entities and API classes of the packages were processed before their install. */
	private static boolean processedXapiAhead = false;

	public static final String JARS_DIR = "jars";
	public static final String SVC_PROP_DIR = "prop";
	public static final String XAPI_DIR = "xapi";

	private boolean dumpChecksumObj = false;
	private boolean processedXapi = false;

	public static void setProcessedXapiAhead(boolean ahead) {
		processedXapiAhead = ahead;
	}

	/**
	 * Makes install write the MD5 sums of the files it installs to INSTALL_DIR/logs/&lt;service&gt;.checksums.
	 */
	public void setDumpChecksumObj(boolean dump) {
		dumpChecksumObj = dump;
	}

	/**
	 * Whether the package installed last brought API classes (an "xapi" folder) whose
	 * documentation is still to be generated.
	 */
	public boolean processedXapi() {
		return processedXapi;
	}

	/**
	 * Ends the logging of changes as patch changes that the install of a patch package began.
	 */
	public void stopPatchEventLogger() {
		setPatchMode(false);
	}

	/**
	 * The properties of sandbox.cfg.
	 */
	public Properties getProperties(String cfgFile) throws ServiceInstallException {
		Properties props = CommonUtils.LoadPropertiesFile(cfgFile);
		if (props == null) {
			throw new ServiceInstallException("ServiceInstall: cannot read " + cfgFile);
		}
		return props;
	}

	/**
	 * The folder the package is unpacked into, INSTALL_DIR/installed_data/&lt;service&gt;.
	 */
	public String getSveInstallDir(Properties props, String packageFileName) {
		return getSveInstallDir(props, packageFileName, false);
	}

	/**
	 * The folder the package is unpacked into; installed_tests instead of installed_data for a
	 * test package.
	 */
	public String getSveInstallDir(Properties props, String packageFileName, boolean testPackage) {
		return PackageExploder.getServiceDir(props.getProperty("INSTALL_DIR"), packageFileName, testPackage);
	}

	/**
	 * The folder of a component of a package (a folder below its "components").
	 */
	public String getCompSveInstallDir(Properties props, String component) {
		return new File(component).getAbsolutePath();
	}

	/**
	 * Adds the versions of the package's app.versions to sandbox.cfg.
	 */
	public void addVersionInfo(String svcInstallDir, String cfgFile) throws ServiceInstallException {
		new BaseServiceVersions().addVersions(getProperties(cfgFile), svcInstallDir);
	}

	public boolean install(String cfgFile, String appserverCfgFile, String vendorFile, String packageFileName,
			HashMap svcMap, boolean explode, boolean allServices, boolean backupMungedFiles, boolean testPackage,
			boolean forcePackage, String silentFile, boolean nochecksum, boolean verbose) throws ServiceInstallException {
		return install(cfgFile, appserverCfgFile, vendorFile, packageFileName, svcMap, explode, allServices,
				backupMungedFiles, testPackage, forcePackage, silentFile, nochecksum, null, verbose);
	}

	public boolean install(String cfgFile, String appserverCfgFile, String vendorFile, String packageFileName,
			HashMap svcMap, boolean explode, boolean allServices, boolean backupMungedFiles, boolean testPackage,
			boolean forcePackage, String silentFile, boolean nochecksum, String passPhrase, boolean verbose)
			throws ServiceInstallException {
		return installPackage(cfgFile, appserverCfgFile, vendorFile, packageFileName, svcMap, explode,
				backupMungedFiles, testPackage, forcePackage, verbose);
	}

	public TimingContainer install(String cfgFile, String appserverCfgFile, String vendorFile, String packageFileName,
			HashMap svcMap, boolean explode, boolean allServices, boolean backupMungedFiles, boolean testPackage,
			boolean forcePackage, String silentFile, String passPhrase, boolean nochecksum, TimingContainer timing)
			throws ServiceInstallException {
		long start = System.currentTimeMillis();
		if (!installPackage(cfgFile, appserverCfgFile, vendorFile, packageFileName, svcMap, explode,
				backupMungedFiles, testPackage, forcePackage, true)) {
			throw new ServiceInstallException("ServiceInstall: package not installed: " + packageFileName);
		}
		timing.addPackageInstallTiming(System.currentTimeMillis() - start);
		return timing;
	}

	/**
	 * install as InstallSI calls it through the class loader of the packages' class path.
	 */
	public TimingContainer installWithLoader(String cfgFile, String appserverCfgFile, String vendorFile,
			String packageFileName, HashMap svcMap, boolean explode, boolean allServices, boolean backupMungedFiles,
			boolean testPackage, boolean forcePackage, String silentFile, String passPhrase, TimingContainer timing)
			throws ServiceInstallException {
		return install(cfgFile, appserverCfgFile, vendorFile, packageFileName, svcMap, explode, allServices,
				backupMungedFiles, testPackage, forcePackage, silentFile, passPhrase, false, timing);
	}

	/**
	 * Installs an unpacked service package (unpacking it first when its folder is missing, or
	 * always with explode): its jars (jars/*.jar) go to JAR_DIR/&lt;service&gt; and onto the class
	 * path file PROP_DIR/dynamicclasspath.cfg.in, its property files (prop/*) to PROP_DIR, where
	 * each template (.in) is munged with sandbox.cfg, apservsetup and ports; with
	 * backupMungedFiles the file a template replaces is kept as .bak. A package holding
	 * patch.properties is installed in patch mode. The service and its folder go into svcMap.
	 *
	 * @return false when the package jar does not exist
	 */
	private boolean installPackage(String cfgFile, String appserverCfgFile, String vendorFile, String packageFileName,
			HashMap svcMap, boolean explode, boolean backupMungedFiles, boolean testPackage, boolean forcePackage,
			boolean verbose) throws ServiceInstallException {
		Properties props = getProperties(cfgFile);
		String svcName = PackageExploder.getServiceName(packageFileName);
		String svcDir = getSveInstallDir(props, packageFileName, testPackage);
		if (!new File(packageFileName).isFile()) {
			System.out.println("ServiceInstall: no such package: " + packageFileName);
			return false;
		}
		if (explode || !new File(svcDir).isDirectory()) {
			new PackageExploder().explode(packageFileName, cfgFile, appserverCfgFile, vendorFile, testPackage, forcePackage);
		}
		if (new File(svcDir, PreInstall.PATCH_PROPERTIES).isFile()) {
			setPatchMode(true);
		}
		if (verbose) {
			System.out.println("ServiceInstall: installing " + svcName + " from " + svcDir);
		}
		List<String> installed = new ArrayList<String>();
		String dclCfg = CommonUtils.AddDirSeparator(props.getProperty("PROP_DIR")) + "dynamicclasspath.cfg.in";
		File[] jars = new File(svcDir, JARS_DIR).listFiles();
		if (jars != null) {
			Arrays.sort(jars);
			String jarDir = props.getProperty("JAR_DIR");
			if (jarDir == null || jarDir.length() == 0) {
				throw new ServiceInstallException("ServiceInstall: JAR_DIR is not set in " + cfgFile);
			}
			for (int i = 0; i < jars.length; i++) {
				if (!jars[i].isFile() || !jars[i].getName().endsWith(".jar")) {
					continue;
				}
				String target = CommonUtils.AddDirSeparator(jarDir) + svcName + File.separator + jars[i].getName();
				copy(jars[i].getPath(), target);
				if (!DynamicClassLoader.appendToSearchPathAndFile(target, dclCfg, 3)) {
					throw new ServiceInstallException("ServiceInstall: cannot add " + target + " to " + dclCfg);
				}
				installed.add(target);
			}
		}
		File[] propFiles = new File(svcDir, SVC_PROP_DIR).listFiles();
		if (propFiles != null) {
			Arrays.sort(propFiles);
			String propDir = CommonUtils.AddDirSeparator(props.getProperty("PROP_DIR"));
			Vector configFiles = new Vector();
			configFiles.add(cfgFile);
			configFiles.add(appserverCfgFile != null ? appserverCfgFile : propDir + "apservsetup");
			configFiles.add(vendorFile != null ? vendorFile : propDir + "ports");
			inpp munger = new inpp(configFiles);
			for (int i = 0; i < propFiles.length; i++) {
				if (!propFiles[i].isFile()) {
					continue;
				}
				String target = propDir + propFiles[i].getName();
				copy(propFiles[i].getPath(), target);
				installed.add(target);
				if (target.endsWith(".in")) {
					String munged = target.substring(0, target.length() - 3);
					if (backupMungedFiles && new File(munged).isFile()) {
						copy(munged, munged + ".bak");
					}
					if (!munger.mungeFile(target, munged, "UTF-8")) {
						throw new ServiceInstallException("ServiceInstall: cannot munge " + target);
					}
					installed.add(munged);
				}
			}
		}
		processedXapi = !processedXapiAhead && new File(svcDir, XAPI_DIR).isDirectory();
		if (dumpChecksumObj) {
			dumpChecksums(props, svcName, installed);
		}
		if (svcMap != null) {
			svcMap.put(svcName, svcDir);
		}
		System.out.println("ServiceInstall: installed " + svcName + " (" + installed.size() + " files)");
		return true;
	}

	private static void copy(String source, String target) throws ServiceInstallException {
		if (CommonUtils.copyFile(source, target) != 0) {
			throw new ServiceInstallException("ServiceInstall: cannot copy " + source + " to " + target);
		}
	}

	private static void dumpChecksums(Properties props, String svcName, List<String> files) throws ServiceInstallException {
		File out = new File(CommonUtils.AddDirSeparator(props.getProperty("INSTALL_DIR")) + "logs", svcName + ".checksums");
		out.getParentFile().mkdirs();
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(out));
			try {
				for (String f : files) {
					MessageDigest md = MessageDigest.getInstance("MD5");
					pw.println(String.format("%032x", new BigInteger(1, md.digest(Files.readAllBytes(new File(f).toPath()))))
							+ "  " + f);
				}
			} finally {
				pw.close();
			}
		} catch (Exception e) {
			throw new ServiceInstallException("ServiceInstall: cannot write " + out, e);
		}
	}
}
