/*
 * Contract for an installation step: process receives the install properties, three option flags
 * and the installer object, and reports failure by throwing ServiceInstallException. The second
 * form also takes an install directory.
 */
package com.obbenor.woodstock.install.utils;

import com.obbenor.woodstock.install.module_loader.ServiceInstallException;

import driver.inpp;

import java.util.Properties;

public interface IInstallSequence
{
    public void process(Properties props,
                        boolean ejbIncluded,
                        boolean dbInitializeFromCobol,
                        boolean uninstallScripts,
                        inpp installer) throws ServiceInstallException;
    public void process(Properties props,
                        boolean ejbIncluded,
                        boolean dbInitializeFromCobol,
                        boolean uninstallScripts,
                        inpp installer,
                        String installDir) throws ServiceInstallException;
}
