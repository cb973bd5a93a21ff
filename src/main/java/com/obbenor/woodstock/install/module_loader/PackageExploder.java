package com.obbenor.woodstock.install.module_loader;

import com.obbenor.woodstock.install.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a service package (a jar) into its folder of the instance,
 * INSTALL_DIR/installed_data/&lt;service&gt; (installed_tests for a test package), where the
 * installer steps read it: the service is the jar's name without ".jar". META-INF is left out.
 * A package brings entities when it holds an "entity" folder, and components (further
 * packages, each installed by its vendors) as the subfolders of "components".
 */
public class PackageExploder {

	public static final String INSTALLED_DATA = "installed_data";
	public static final String INSTALLED_TESTS = "installed_tests";
	public static final String ENTITY_DIR = "entity";
	public static final String COMPONENTS_DIR = "components";

	private String explodedDir = null;
	private boolean entities = false;
	private Vector components = null;

	/**
	 * Unpacks the package into its folder of the instance.
	 *
	 * @param packageFileName the package jar
	 * @param cfgFileName sandbox.cfg of the instance
	 * @param appserverCfgFile the application server settings (apservsetup)
	 * @param vendorFile the ports file of the instance
	 * @param testPackage true for a test package (installed_tests)
	 * @param forcePackage true when the package is installed whatever it requires (it is unpacked
	 *            the same way)
	 */
	public void explode(String packageFileName, String cfgFileName, String appserverCfgFile, String vendorFile,
			boolean testPackage, boolean forcePackage) throws ServiceInstallException {
		explode(packageFileName, cfgFileName, appserverCfgFile, vendorFile, testPackage, forcePackage, null, false);
	}

	/**
	 * Unpacks the package into the given folder, or into INSTALL_DIR itself when
	 * isExplodeToHomeDir, or (explodeDir null) into its folder of the instance.
	 */
	public void explode(String packageFileName, String cfgFileName, String appserverCfgFile, String vendorFile,
			boolean testPackage, boolean forcePackage, String explodeDir, boolean isExplodeToHomeDir)
			throws ServiceInstallException {
		Properties cfgProps = CommonUtils.LoadPropertiesFile(cfgFileName);
		if (cfgProps == null) {
			throw new ServiceInstallException("PackageExploder: cannot read " + cfgFileName);
		}
		String installDir = cfgProps.getProperty("INSTALL_DIR");
		if (installDir == null || installDir.length() == 0) {
			throw new ServiceInstallException("PackageExploder: INSTALL_DIR is not set in " + cfgFileName);
		}
		if (isExplodeToHomeDir) {
			explodedDir = installDir;
		} else if (explodeDir != null) {
			explodedDir = explodeDir;
		} else {
			explodedDir = getServiceDir(installDir, packageFileName, testPackage);
		}
		File target = new File(explodedDir);
		System.out.println("PackageExploder: unpacking " + packageFileName + " into " + explodedDir);
		unpack(packageFileName, target);
		File entityDir = new File(target, ENTITY_DIR);
		String[] entityFiles = entityDir.list();
		entities = entityFiles != null && entityFiles.length > 0;
		File[] comps = new File(target, COMPONENTS_DIR).listFiles();
		components = null;
		if (comps != null && comps.length > 0) {
			Arrays.sort(comps);
			components = new Vector();
			for (int i = 0; i < comps.length; i++) {
				if (comps[i].isDirectory()) {
					components.add(comps[i].getPath());
				}
			}
		}
	}

	/**
	 * Whether the package unpacked last brings entities.
	 */
	public boolean hasEntities() {
		return entities;
	}

	/**
	 * Whether the package jar brings entities (an "entity" folder with files), without unpacking
	 * it.
	 */
	public boolean hasEntities(String packageFileName, String cfgFileName, boolean testPackage)
			throws ServiceInstallException {
		ZipFile zf = null;
		try {
			zf = new ZipFile(packageFileName);
			for (Enumeration e = zf.entries(); e.hasMoreElements();) {
				ZipEntry ze = (ZipEntry) e.nextElement();
				if (!ze.isDirectory() && ze.getName().startsWith(ENTITY_DIR + "/")) {
					return true;
				}
			}
			return false;
		} catch (IOException e) {
			throw new ServiceInstallException("PackageExploder: cannot read " + packageFileName, e);
		} finally {
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The folders of the components of the package unpacked last, null when it has none.
	 */
	public Vector getComponents() {
		return components;
	}

	/**
	 * The folder a package is unpacked into: INSTALL_DIR/installed_data/&lt;service&gt;, or
	 * installed_tests for a test package.
	 */
	static String getServiceDir(String installDir, String packageFileName, boolean testPackage) {
		return CommonUtils.AddDirSeparator(installDir) + (testPackage ? INSTALLED_TESTS : INSTALLED_DATA)
				+ File.separator + getServiceName(packageFileName);
	}

	/**
	 * The service of a package: the name of its jar without ".jar".
	 */
	static String getServiceName(String packageFileName) {
		String name = new File(packageFileName).getName();
		return name.endsWith(".jar") ? name.substring(0, name.length() - 4) : name;
	}

	private static void unpack(String packageFileName, File target) throws ServiceInstallException {
		ZipFile zf = null;
		try {
			zf = new ZipFile(packageFileName);
			String base = target.getCanonicalPath();
			for (Enumeration e = zf.entries(); e.hasMoreElements();) {
				ZipEntry ze = (ZipEntry) e.nextElement();
				if (ze.getName().startsWith("META-INF")) {
					continue;
				}
				File out = new File(target, ze.getName());
				String path = out.getCanonicalPath();
				if (!path.equals(base) && !path.startsWith(base + File.separator)) {
					throw new ServiceInstallException("PackageExploder: entry outside of the package folder: " + ze.getName());
				}
				if (ze.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(ze);
				try {
					java.nio.file.Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			throw new ServiceInstallException("PackageExploder: cannot unpack " + packageFileName + ": " + e.getMessage(), e);
		} finally {
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
