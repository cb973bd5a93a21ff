/*
 * Loads the sandbox properties and runs each customization type's installer in turn, optionally
 * limited to the type names requested. After each install it passes the installer's file list to a
 * reflectively loaded munging class, together with the main configuration files under PROP_DIR.
 * The first failure stops the loop and is reported as exit code 1 instead of being thrown.
 */
package com.obbenor.woodstock.install;

import com.obbenor.woodstock.install.custom.CustomInstaller;
import com.obbenor.woodstock.install.custom.CustomInstallerFactory;
import com.obbenor.woodstock.install.custom.CustomType;
import com.obbenor.woodstock.install.custom.exception.InstallCustomizationException;
import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.ldr.DynamicClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class InstallSICustomization
{
    /**
     * Never reset once set to 1, so a second install call on the same instance returns 1 even if
     * it succeeds.
     */
    int exitCode = 0;

    public int install(String sandboxCfgFile, String nodeName, List<String> includeCustomizations)
    {
        try
        {
            Properties sandboxCfgProps = CommonUtils.LoadPropertiesFile(sandboxCfgFile);

            CustomType[] customizationTypes = CustomType.values();

            // Types run in CustomType declaration order; each one installs and then munges its
            // files before the next type starts.
            for (CustomType customizationType : customizationTypes)
            {
                // A null or empty filter means every type. Otherwise matching uses the exact,
                // case-sensitive enum name().
                if ((includeCustomizations != null) && (includeCustomizations.size() > 0) && (!includeCustomizations.contains(customizationType.name())))
                {
                    continue;
                }
                CustomInstaller customInstaller = CustomInstallerFactory.getCustomEntityHandler(customizationType, sandboxCfgProps, nodeName);

                customInstaller.install();

                mungeFiles(sandboxCfgProps, customInstaller.getFilesToMunge());
            }
        } catch (Throwable e)
        {
            System.out.println("InstallSICustomization : Failed to install customizations due to the error : " + e.getMessage());
            this.exitCode = 1;
            e.printStackTrace();
        }

        return this.exitCode;
    }

    private void mungeFiles(Properties sandboxCfgProps, List<String> filesToMunge)
            throws InstallCustomizationException
    {
        try
        {
            if (filesToMunge == null)
            {
                return;
            }
            // Initial capacity 5 with increment 1 matches the at most five paths added below.
            Vector<String> configFiles = new Vector(5, 1);

            configFiles.add(sandboxCfgProps.getProperty("PROP_DIR") + File.separator + "sandbox.cfg");

            configFiles.add(sandboxCfgProps.getProperty("PROP_DIR") + File.separator + "apservsetup");

            String tuningFilePath = sandboxCfgProps.getProperty("PROP_DIR") + File.separator + "tuning.properties";

            File tuningFile = new File(tuningFilePath);

            // tuning.properties is listed only if it exists, while the other four paths are always
            // added.
            if (tuningFile.exists())
            {
                configFiles.add(tuningFilePath);
            }
            configFiles.add(sandboxCfgProps.getProperty("PROP_DIR") + File.separator + "servers.properties");

            String portsFilePath = sandboxCfgProps.getProperty("PROP_DIR") + File.separator + "ports";
            configFiles.add(portsFilePath);

            Class inpp = null;
            // When the context loader is the package loader that the bootstrapper installed, that
            // loader is used; otherwise DynamicClassLoader supplies one. Passing true runs the
            // class's static initialisation.
            if (DynamicClassLoader.getPCL() == Thread.currentThread().getContextClassLoader())
            {
                inpp = Class.forName("driver.inpp", true, Thread.currentThread().getContextClassLoader());
            } else
            {
                inpp = Class.forName("driver.inpp", true, DynamicClassLoader.getLoader());
            }

            // getDeclaredConstructor needs the exact parameter type, so configFiles.getClass()
            // looks up a constructor that takes a Vector.
            Constructor mungeContructorMethod = inpp.getDeclaredConstructor(new Class[] { configFiles.getClass() });
            Object mungeObject = mungeContructorMethod.newInstance(new Object[] { configFiles });
            Method mungeFileMethod = inpp.getDeclaredMethod("mungeFile", new Class[] { String.class, String.class });

            for (String file : filesToMunge)
            {
                String targetFull = file;
                // The target is the path with its last extension removed: "conf/app.properties.in"
                // gives "conf/app.properties". A path with no '.' makes substring throw, and that
                // surfaces as InstallCustomizationException.
                String munged = targetFull.substring(0, targetFull.lastIndexOf("."));
                mungeFileMethod.invoke(mungeObject, new Object[] { targetFull, munged });
            }
            return;
        } catch (Throwable e)
        {
            e.printStackTrace();
            System.out.println("Failed to munge files due to error : " + e.getMessage());
            throw new InstallCustomizationException("Failed to munge files due to error : " + e.getMessage());
        }
    }
}
