/*
 * Contract for work after installation: doPostInstallTasks receives server properties and a
 * property name, and throws ServiceInstallException on failure.
 */
package com.obbenor.woodstock.install.utils;

import com.obbenor.woodstock.install.module_loader.ServiceInstallException;

import java.util.Properties;

public interface IPostInstall
{

    public void doPostInstallTasks(
                        Properties svrProps,
                        String instPropName)
                        throws ServiceInstallException;

}
