/*
 * Command-line entry point for the database setup. It takes -c (the required sandbox config path)
 * and -e (a comma-separated list of packages to exclude). It sets up the package class loader,
 * delegates to InstallSIDB, prints the outcome, and exits with its status.
 */
package com.obbenor.woodstock.install;

import com.obbenor.woodstock.ldr.DynamicClassLoader;
import com.obbenor.woodstock.ldr.PackageClassLoader;

import java.util.ArrayList;
import java.util.List;

public class InstallSIDBBootstrapper
{
    public static final String ENTITY_JAR_NAME = "entities.jar";
    public static final String ENTITY_JAR_PATH = "sci.entities.jar.path";
    private String sandboxCfgFile = null;
    /**
     * Stays null when -e is absent; otherwise it holds each comma-separated entry exactly as
     * typed.
     */
    private List<String> excludePackageList = null;

    public static void main(String[] argv)
    {
        int exitValue = 0;
        InstallSIDBBootstrapper siDBSetupBs = new InstallSIDBBootstrapper();

        // Usage is printed for a bad command line, and DB setup is skipped in that case.
        exitValue = siDBSetupBs.checkArguments(argv);
        if (exitValue != 0)
        {
            siDBSetupBs.printUsage();
        } else
        {
            try
            {
                exitValue = siDBSetupBs.setupDB();
            } catch (Exception e)
            {
                exitValue = -1;
                e.printStackTrace(System.out);
            }
        }
        if (exitValue == 0)
        {
            System.out.println("");
            System.out.println("");
            System.out.println("DB setup has completed successfully.");
        } else
        {
            System.out.println("Failed to setup DB.");
        }
        System.exit(exitValue);
    }

    /**
     * Parses the same way as the customization bootstrapper, with -e in place of -n and -t. Only
     * -c decides the return value: a missing value or a missing -c gives 1.
     */
    private int checkArguments(String[] argv)
    {
        int exitValue = 0;
        boolean mandatoryArg = false;
        if (argv.length == 0)
        {
            exitValue = 1;
        } else
        {
            int argc = 0;
            for (; argc < argv.length; argc++)
            {
                if (argv[argc] != null)
                {
                    if (argv[argc].equals("-c"))
                    {
                        mandatoryArg = true;
                        // A value starting with '-' is taken as the next flag, so "-c -e x"
                        // reports a missing config file.
                        if (argc + 1 < argv.length && argv[(argc + 1)].charAt(0) != '-')
                        {
                            this.sandboxCfgFile = argv[(++argc)];
                        } else
                        {
                            System.out.println("SetupCfg file not specified.");
                            exitValue = 1;
                        }
                    } else if (argv[argc].equals("-e"))
                    {
                        // Unlike -t in the customization bootstrapper, there is no blank check
                        // here, so a value is split as given: "pkgA,pkgB" gives two entries.
                        if (argc + 1 < argv.length && argv[(argc + 1)].charAt(0) != '-')
                        {
                            String excludePackages = argv[(++argc)];
                            this.excludePackageList = new ArrayList();
                            for (String excludePackage : excludePackages.split(","))
                            {
                                this.excludePackageList.add(excludePackage);
                            }
                        } else
                        {
                            System.out.println("Exclude packages not specified.");
                        }
                    } else
                    {
                        System.out.println("Invalid or Unknown argument: '" + argv[argc] + "'. Ignoring...");
                    }
                }
            }
            if (!mandatoryArg)
            {
                System.out.println("Missing mandatory arguments '-c SandboxCfgFilePath'");
                exitValue = 1;
            }
        }
        return exitValue;
    }

    private int setupDB()
            throws Exception
    {
        // The package class loader must be registered before InstallSIDB runs on this thread.
        setupClassPath();

        InstallSIDB installSIDB = new InstallSIDB();

        return installSIDB.setupDB(this.sandboxCfgFile, this.excludePackageList);
    }

    private void setupClassPath()
            throws Exception
    {
        // PackageClassLoader.newInstance receives whatever cpFile holds, including null when the
        // property is not set.
        String classPathFile = System.getProperty("cpFile");
        PackageClassLoader pcl = PackageClassLoader.newInstance(classPathFile);
        DynamicClassLoader.setPackageClassLoader(pcl);
        Thread.currentThread().setContextClassLoader(pcl);
    }

    private void printUsage()
    {
        System.out.println("\nThis program installs Sterling Integrator Database");
        System.out.println("Usage:  java com.obbenor.woodstock.install.InstallSIDBBootstrapper -c sandboxCfgFilePath -e excludePackageList");
    }
}
