/*
 * Declares adding version entries from a subdirectory to a configuration, and a table-dropping
 * operation controlled by a boolean flag.
 */
package com.obbenor.woodstock.install.versions;

import com.obbenor.woodstock.install.module_loader.ServiceInstallException;

import java.util.Properties;

public interface IVersions {

	void addVersions(Properties si_config, String subdir) throws ServiceInstallException;
	
	void dropTables(Properties cfgProp, boolean dropTable);
	
}
