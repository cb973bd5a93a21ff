/*
 * Copies the entries of an app.versions file in a given directory into the install configuration,
 * under a prefix read from that file. It then saves the whole configuration to
 * properties/sandbox.cfg under INSTALL_DIR. A missing app.versions is reported and skipped, and
 * other failures become ServiceInstallException. Dropping tables is not supported here.
 */
package com.obbenor.woodstock.install.versions;

import com.obbenor.woodstock.install.module_loader.ServiceInstallException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class BaseServiceVersions implements IVersions {

	public static final String APP_VERSION_FILE = "app.versions";
	public static final String VAR_PREFIX = "VAR_PREFIX";
	
	@Override
	public void addVersions(Properties si_config, String subdir) throws ServiceInstallException {
		Properties appVersions = new Properties();
		String    varPrefix = null;
		FileInputStream fis = null;
		try {
			// A missing app.versions throws FileNotFoundException here while fis is still null,
			// and the handler below uses that null to tell this case apart.
			fis = new FileInputStream(subdir + File.separator + APP_VERSION_FILE);
			appVersions.load(fis);
			
			//Get the variable prefix. This is the system property
			//prefix that is used to identify the application.
			varPrefix = appVersions.getProperty(VAR_PREFIX);
			
			if (varPrefix == null) {
				throw new ServiceInstallException("Format of " + APP_VERSION_FILE + " is invalid. missing " + VAR_PREFIX);
			}
			
			Enumeration e = appVersions.propertyNames();
			
			while (e.hasMoreElements()) {
				String propName = (String)e.nextElement();
				if (propName.equals(VAR_PREFIX))
					continue;
				String propVal = appVersions.getProperty(propName);
				// Example: VAR_PREFIX=APP and core=6.0 set APP_core=6.0 in si_config, replacing
				// any value already stored under that key; the VAR_PREFIX entry itself is not
				// copied.
				String newPropName = varPrefix + "_" + propName;
				si_config.setProperty(newPropName, propVal);
			}
			
			String installDir = si_config.getProperty("INSTALL_DIR");
			
			// The whole configuration is written, not only the new keys.
			FileOutputStream fos = new FileOutputStream(installDir + File.separator + "properties" + File.separator + "sandbox.cfg");
			try {
				si_config.store(fos, null);
			} finally {
				fos.close();
			}
			
			
		} catch (FileNotFoundException fnfe) {
			// app.versions was read, so it is sandbox.cfg that cannot be written
			if (fis != null)
				throw new ServiceInstallException(fnfe);
			// Only a missing app.versions reaches this point; the method then returns normally and
			// si_config is unchanged.
			System.out.println("No version info to add");
		} catch (Exception ioe) {
			ioe.printStackTrace();
			throw new ServiceInstallException(ioe);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					throw new ServiceInstallException(e);
				}
			}
		}
	}
	
	@Override
	public void dropTables(Properties cfgProp, boolean dropTable) {
		// Always throws, whatever the arguments.
		throw new UnsupportedOperationException("dropTables");
	}

}
