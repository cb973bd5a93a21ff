/*
 * Declares a single pre-install step that receives the configuration properties and the base
 * install directory, and may fail with ServiceInstallException.
 */
package com.obbenor.woodstock.install.utils;

import com.obbenor.woodstock.install.module_loader.ServiceInstallException;

import java.util.Properties;

public interface IPreInstall {
	void doPreInstallTasks(Properties si_config, String baseInstallDir) throws ServiceInstallException;
}
