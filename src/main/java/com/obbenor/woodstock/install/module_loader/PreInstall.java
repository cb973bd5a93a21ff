package com.obbenor.woodstock.install.module_loader;

import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.install.utils.UpgradeHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The base of the pre-install steps of a service package: the arguments (-f package, -c
 * sandbox.cfg, -a apservsetup, -v ports, -tests, -force), the configuration, and for a patch
 * package (one holding patch.properties) the version check and what a later removal of the
 * patch needs: the files it replaces are kept in INSTALL_DIR/uninstall/&lt;service&gt;/displaced_files,
 * the files and folders it adds are listed in added_files.txt there, the version it was
 * installed over in previous_version.properties.
 */
public abstract class PreInstall {

	public static final String PATCH_PROPERTIES = "patch.properties";
	public static final String PATCH_LICENSE = "patch_license.txt";
	public static final String UNINSTALL = "uninstall";
	public static final String DISPLACED_FILES = "displaced_files";
	public static final String ADDED_FILES = "added_files.txt";
	public static final String PREVIOUS_VERSION = "previous_version.properties";

	protected String packageFileName = null;
	protected String cfgFileName = null;
	protected String appserverCfgFile = null;
	protected String vendorFile = null;
	protected boolean testPackage = false;
	protected boolean forcePackage = false;
	protected String serviceName = null;
	protected String installDir = null;
	protected String propDir = null;
	protected Properties cfgProps = null;
	/** Set when a copied file is a template, so the installer has to munge again. */
	protected boolean mungeFiles = false;

	private Properties patchProps = null;
	private String installedVersion = null;

	/**
	 * Shows how the step is called.
	 */
	public abstract void showUsage();

	/**
	 * Reads the arguments; shows the usage when one is unknown, lacks its value, or -f or -c is
	 * missing.
	 */
	public void checkArgs(String[] args) {
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.equals("-tests")) {
				testPackage = true;
			} else if (arg.equals("-force")) {
				forcePackage = true;
			} else if (i + 1 < args.length && (arg.equals("-f") || arg.equals("-c") || arg.equals("-a") || arg.equals("-v"))) {
				String value = args[++i];
				if (arg.equals("-f")) {
					packageFileName = value;
				} else if (arg.equals("-c")) {
					cfgFileName = value;
				} else if (arg.equals("-a")) {
					appserverCfgFile = value;
				} else {
					vendorFile = value;
				}
			} else {
				System.out.println("Unknown or incomplete argument: " + arg);
				showUsage();
				return;
			}
		}
		if (packageFileName == null || cfgFileName == null) {
			showUsage();
		}
	}

	/**
	 * The properties of a file.
	 *
	 * @throws Exception when it cannot be read
	 */
	protected Properties loadPropertiesFile(String fileName) throws Exception {
		Properties props = CommonUtils.LoadPropertiesFile(fileName);
		if (props == null) {
			throw new ServiceInstallException("Cannot read " + fileName);
		}
		return props;
	}

	/**
	 * The service of a package: the name of its jar without ".jar".
	 */
	protected String getServiceName(String packageFile) {
		return PackageExploder.getServiceName(packageFile);
	}

	/**
	 * Whether the package is a patch: it holds patch.properties.
	 */
	protected boolean isPatchPackage() throws Exception {
		ZipFile zf = new ZipFile(packageFileName);
		try {
			ZipEntry ze = zf.getEntry(PATCH_PROPERTIES);
			if (ze == null) {
				return false;
			}
			patchProps = new Properties();
			InputStream is = zf.getInputStream(ze);
			try {
				patchProps.load(is);
			} finally {
				is.close();
			}
			return true;
		} finally {
			zf.close();
		}
	}

	/**
	 * Whether the patch fits the installed version: at least its REQUIRED_VERSION (compared
	 * number by number); a patch that names none fits any.
	 */
	protected boolean patchVersionOK() throws Exception {
		new UpgradeHelper(cfgProps).getCurrentVersionInfo();
		installedVersion = UpgradeHelper.getCurrentSIVersion();
		String required = patchProps == null ? null : patchProps.getProperty("REQUIRED_VERSION");
		if (required == null || required.length() == 0) {
			return true;
		}
		if (compareVersions(installedVersion, required) < 0) {
			System.out.println("The patch " + packageFileName + " needs version " + required + " or later; installed is "
					+ installedVersion);
			return false;
		}
		return true;
	}

	/**
	 * Writes the version the patch is installed over to previous_version.properties.
	 */
	protected void recordInstalledVersion() throws Exception {
		File dir = getUninstallDir();
		dir.mkdirs();
		Properties p = new Properties();
		p.setProperty("VERSION", installedVersion == null ? "" : installedVersion);
		if (patchProps != null && patchProps.getProperty("PATCH_VERSION") != null) {
			p.setProperty("PATCH_VERSION", patchProps.getProperty("PATCH_VERSION"));
		}
		FileOutputStream fos = new FileOutputStream(new File(dir, PREVIOUS_VERSION));
		try {
			p.store(fos, "Version before " + getServiceName(packageFileName));
		} finally {
			fos.close();
		}
	}

	/**
	 * Prints the licence of the patch (patch_license.txt of the unpacked package), if it has one.
	 */
	protected void showPatchLicense() throws IOException {
		File license = new File(PackageExploder.getServiceDir(installDir, packageFileName, testPackage), PATCH_LICENSE);
		if (!license.isFile()) {
			return;
		}
		BufferedReader br = new BufferedReader(new FileReader(license));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				System.out.println(line);
			}
		} finally {
			br.close();
		}
	}

	/**
	 * Whether the package's name marks an interim fix (..._ifix...).
	 */
	protected boolean isInterimFix() {
		return getServiceName(packageFileName).toLowerCase().indexOf("_ifix") != -1;
	}

	/**
	 * Whether the package's name marks a fix pack (..._fixpack...).
	 */
	protected boolean isFixpack() {
		return getServiceName(packageFileName).toLowerCase().indexOf("_fixpack") != -1;
	}

	/**
	 * Keeps a copy of a file the patch replaces, under displaced_files by its path below
	 * INSTALL_DIR.
	 */
	protected void backupFile(File file) throws ServiceInstallException {
		String target = new File(getUninstallDir(), DISPLACED_FILES).getPath() + File.separator + relativePath(file);
		if (CommonUtils.copyFile(file.getPath(), target) != 0) {
			throw new ServiceInstallException("Cannot keep a copy of " + file);
		}
	}

	/**
	 * Lists a file the patch adds in added_files.txt.
	 */
	protected void addFile(File file) throws ServiceInstallException {
		record(file.getPath());
	}

	/**
	 * Makes a folder the patch needs and lists each folder it made in added_files.txt.
	 */
	protected void createDir(String dir) throws ServiceInstallException {
		File f = new File(dir);
		if (f.isDirectory()) {
			return;
		}
		if (f.getParent() != null) {
			createDir(f.getParent());
		}
		if (!f.mkdir()) {
			throw new ServiceInstallException("Cannot make the folder " + dir);
		}
		record(f.getPath());
	}

	private void record(String path) throws ServiceInstallException {
		File dir = getUninstallDir();
		dir.mkdirs();
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, ADDED_FILES), true));
			pw.println(path);
			pw.close();
		} catch (IOException e) {
			throw new ServiceInstallException("Cannot write " + ADDED_FILES + " of " + dir, e);
		}
	}

	private File getUninstallDir() {
		return new File(CommonUtils.AddDirSeparator(installDir) + UNINSTALL, getServiceName(packageFileName));
	}

	private String relativePath(File file) {
		String base = new File(installDir).getAbsolutePath() + File.separator;
		String path = file.getAbsolutePath();
		return path.startsWith(base) ? path.substring(base.length()) : file.getName();
	}

	/**
	 * Compares dotted versions number by number (a missing part counts as 0; a part that is not a
	 * number compares as text).
	 */
	static int compareVersions(String a, String b) {
		String[] pa = (a == null ? "" : a).split("\\.");
		String[] pb = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.compare(Long.parseLong(x.length() == 0 ? "0" : x), Long.parseLong(y.length() == 0 ? "0" : y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
