package com.obbenor.woodstock.install;

import com.obbenor.woodstock.install.utils.CommonUtils;

import driver.inpp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The installer that the unpacked install jars start (UnpackInstall calls startInstall, or
 * overrideInstall when the install jar brings woodstock_override.jar). It lays the install image
 * (platform_core*.jar of the unpack folder) out in INSTALL_DIR of the silent file (-f), writes
 * properties/sandbox.cfg from the image's sandbox.cfg.in munged with the silent file, and runs
 * InstallSI on it (-skip, -gui and -nosocket handed on).
 */
public class initInstall {

	/** The system property that names an extra java.security file for the JVM. */
	private static final String JAVA_SECURITY_PROPS_PROP_NAME = "java.security.properties";

	private static final String IMAGE_PREFIX = "platform_core";
	private static final String OVERRIDE_JAR = "woodstock_override.jar";
	private static final String OVERRIDE_FILES = "files/";

	public initInstall() {
	}

	/**
	 * The name of the system property that points the JVM at an additional security properties
	 * file.
	 */
	public static String getJavaSecurityPropsPropName() {
		return JAVA_SECURITY_PROPS_PROP_NAME;
	}

	/**
	 * Installs from the install image.
	 *
	 * @param args -f silent file, -unpackDirectory folder, and -skip, -gui, -nosocket
	 * @throws Exception when the install does not complete
	 */
	public void startInstall(String[] args) throws Exception {
		install(args, false);
	}

	/**
	 * Installs from the install image with the files of woodstock_override.jar (its entries
	 * under files/) laid over it; the override jar itself is kept in INSTALL_DIR/jar.
	 */
	public void overrideInstall(String[] args) throws Exception {
		install(args, true);
	}

	private void install(String[] args, boolean override) throws Exception {
		String silentFile = null;
		String unpackDirectory = null;
		boolean skip = false;
		boolean gui = false;
		boolean socket = true;
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null) {
				continue;
			}
			if (args[i].equals("-f") && i + 1 < args.length) {
				silentFile = args[++i];
			} else if (args[i].equals("-unpackDirectory") && i + 1 < args.length) {
				unpackDirectory = args[++i];
			} else if (args[i].equals("-skip")) {
				skip = true;
			} else if (args[i].equals("-gui")) {
				gui = true;
			} else if (args[i].equals("-nosocket")) {
				socket = false;
			}
		}
		if (silentFile == null || unpackDirectory == null) {
			throw new Exception("initInstall: -f <silent file> and -unpackDirectory <folder> are required");
		}
		Properties silent = CommonUtils.LoadPropertiesFile(silentFile);
		if (silent == null) {
			throw new Exception("initInstall: cannot read " + silentFile);
		}
		String installDir = silent.getProperty("INSTALL_DIR");
		if (installDir == null || installDir.length() == 0) {
			throw new Exception("initInstall: INSTALL_DIR is not set in " + silentFile);
		}
		// sandbox.cfg.in takes ACCEPT_LICENSE from the silent file; without it nothing is laid out
		String acceptLicense = silent.getProperty("ACCEPT_LICENSE");
		if (acceptLicense == null || acceptLicense.length() == 0) {
			throw new Exception("initInstall: ACCEPT_LICENSE is not set in " + silentFile);
		}
		File image = findImage(new File(unpackDirectory));
		System.out.println("initInstall: laying out " + image + " in " + installDir);
		unzip(image, new File(installDir), "");
		if (override) {
			File overrideJar = new File(unpackDirectory, OVERRIDE_JAR);
			String kept = CommonUtils.AddDirSeparator(installDir) + "jar" + File.separator + OVERRIDE_JAR;
			if (CommonUtils.copyFile(overrideJar.getPath(), kept) != 0) {
				throw new Exception("initInstall: cannot copy " + overrideJar + " to " + kept);
			}
			System.out.println("initInstall: laying the files of " + OVERRIDE_JAR + " over it");
			unzip(overrideJar, new File(installDir), OVERRIDE_FILES);
		}
		String propDir = CommonUtils.AddDirSeparator(installDir) + "properties" + File.separator;
		String cfgFile = propDir + "sandbox.cfg";
		Vector configFiles = new Vector();
		configFiles.add(silentFile);
		if (!new inpp(configFiles).mungeFile(cfgFile + ".in", cfgFile, "UTF-8")) {
			throw new Exception("initInstall: cannot write " + cfgFile + " from " + cfgFile + ".in");
		}
		int exitValue = InstallSI.Install(cfgFile, skip, gui, true, socket);
		if (exitValue != 0) {
			throw new Exception("initInstall: InstallSI ended with " + exitValue);
		}
	}

	private static File findImage(File unpackDirectory) throws Exception {
		File[] found = unpackDirectory.listFiles();
		if (found != null) {
			for (int i = 0; i < found.length; i++) {
				if (found[i].isFile() && found[i].getName().startsWith(IMAGE_PREFIX)) {
					return found[i];
				}
			}
		}
		throw new Exception("initInstall: no " + IMAGE_PREFIX + "*.jar in " + unpackDirectory);
	}

	/**
	 * Unpacks the entries under prefix (all for "") into the folder, without META-INF; an entry
	 * that would land outside the folder is refused.
	 */
	private static void unzip(File jar, File dir, String prefix) throws IOException {
		ZipFile zf = new ZipFile(jar);
		try {
			String base = dir.getCanonicalPath();
			for (Enumeration e = zf.entries(); e.hasMoreElements();) {
				ZipEntry ze = (ZipEntry) e.nextElement();
				String name = ze.getName();
				if (name.startsWith("META-INF") || !name.startsWith(prefix) || name.length() == prefix.length()) {
					continue;
				}
				File out = new File(dir, name.substring(prefix.length()));
				String path = out.getCanonicalPath();
				if (!path.startsWith(base + File.separator)) {
					throw new IOException("Entry outside of " + dir + ": " + name);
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
		} finally {
			zf.close();
		}
	}
}
