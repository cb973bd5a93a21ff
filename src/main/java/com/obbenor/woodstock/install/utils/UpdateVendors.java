package com.obbenor.woodstock.install.utils;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Installs the jars of other makers that a service package brings: its file vendors.properties
 * names each jar (path relative to the package folder) with its vendor and version
 * (<code>jars/x.jar=vendor/version</code>), which go to JAR_DIR/vendor/version and onto the
 * class path (Install3rdParty -j). A package without the file has nothing to install.
 */
public class UpdateVendors {

	public static final String VENDORS_FILE = "vendors.properties";

	/**
	 * @param cfgProps the sandbox.cfg properties
	 * @param svcInstallDir the folder the package was exploded into
	 * @param quiet true to leave out the line printed for each jar
	 * @return 0 when every jar is installed, 1 when one is not
	 */
	public static int Install(Properties cfgProps, String svcInstallDir, boolean quiet) {
		File vendorsFile = new File(svcInstallDir, VENDORS_FILE);
		if (!vendorsFile.isFile()) {
			return 0;
		}
		Properties vendors = CommonUtils.LoadPropertiesFile(vendorsFile.getPath());
		if (vendors == null) {
			return 1;
		}
		int exitValue = 0;
		for (Enumeration e = vendors.propertyNames(); e.hasMoreElements();) {
			String jar = (String) e.nextElement();
			String[] vendorVersion = vendors.getProperty(jar).trim().split("/");
			if (vendorVersion.length != 2) {
				System.out.println("UpdateVendors: " + vendorsFile + ": " + jar + " needs vendor/version");
				exitValue = 1;
				continue;
			}
			if (!quiet) {
				System.out.println("UpdateVendors: installing " + jar + " (" + vendorVersion[0] + " " + vendorVersion[1] + ")");
			}
			if (Install3rdParty.install(cfgProps, vendorVersion[0], vendorVersion[1], "-j",
					new File(svcInstallDir, jar).getPath()) != 0) {
				exitValue = 1;
			}
		}
		return exitValue;
	}
}
