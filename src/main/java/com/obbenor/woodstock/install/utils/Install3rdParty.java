package com.obbenor.woodstock.install.utils;

import com.obbenor.woodstock.ldr.DynamicClassLoader;

import java.io.File;
import java.util.Properties;

/**
 * Installs a file of another maker into the instance, under a folder of its vendor and version:
 * a JDBC driver (-d) to DB_JAR_DIR/vendor/version and a jar (-j) to JAR_DIR/vendor/version, both
 * added to the class path file PROP_DIR/dynamicclasspath.cfg.in (as DB_JAR and VENDOR_JAR), or a
 * native library (-l) to INSTALL_DIR/lib/vendor/version/&lt;operating system&gt;.
 */
public class Install3rdParty {

	/**
	 * @param args the sandbox.cfg file, the vendor, the version, the type (-d, -j or -l) and the
	 *            file to install
	 * @return 0 when installed, 1 when not
	 */
	public static int Install(String[] args) {
		if (args == null || args.length < 5) {
			System.out.println("Usage: Install3rdParty <sandbox.cfg> <vendor> <version> -d|-j|-l <file>");
			return 1;
		}
		Properties cfgProps = CommonUtils.LoadPropertiesFile(args[0]);
		if (cfgProps == null) {
			System.out.println("Install3rdParty: cannot read " + args[0]);
			return 1;
		}
		return install(cfgProps, args[1], args[2], args[3], args[4]);
	}

	static int install(Properties cfgProps, String vendor, String version, String type, String file) {
		File source = new File(file);
		if (!source.isFile()) {
			System.out.println("Install3rdParty: no such file: " + file);
			return 1;
		}
		String baseKey;
		int classPathType = 0;
		if ("-d".equals(type)) {
			baseKey = "DB_JAR_DIR";
			classPathType = 1;
		} else if ("-j".equals(type)) {
			baseKey = "JAR_DIR";
			classPathType = 3;
		} else if ("-l".equals(type)) {
			baseKey = "INSTALL_DIR";
		} else {
			System.out.println("Install3rdParty: unknown type " + type);
			return 1;
		}
		String base = cfgProps.getProperty(baseKey);
		if (base == null || base.length() == 0) {
			System.out.println("Install3rdParty: " + baseKey + " is not set");
			return 1;
		}
		String targetDir = CommonUtils.AddDirSeparator(base) + (classPathType == 0 ? "lib" + File.separator : "")
				+ vendor + File.separator + version
				+ (classPathType == 0 ? File.separator + OSSetup.DetermineOS() : "");
		String target = targetDir + File.separator + source.getName();
		if (CommonUtils.copyFile(file, target) != 0) {
			return 1;
		}
		System.out.println("Installed " + file + " to " + target);
		if (classPathType != 0) {
			String cfg = CommonUtils.AddDirSeparator(cfgProps.getProperty("PROP_DIR")) + "dynamicclasspath.cfg.in";
			if (!DynamicClassLoader.appendToSearchPathAndFile(target, cfg, classPathType)) {
				System.out.println("Install3rdParty: cannot add " + target + " to " + cfg);
				return 1;
			}
		}
		return 0;
	}
}
