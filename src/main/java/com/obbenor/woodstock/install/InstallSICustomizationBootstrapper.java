/*
 * Command-line entry point for installing customizations. It parses -c (the required sandbox
 * config path), -n (the node name) and -t (comma-separated type names). It then installs the
 * package class loader before it delegates to InstallSICustomization, and exits with the result.
 * Argument errors print usage and exit with status 1; an exception from setup exits with -1.
 */
package com.obbenor.woodstock.install;

import com.obbenor.woodstock.ldr.DynamicClassLoader;
import com.obbenor.woodstock.ldr.PackageClassLoader;

import java.util.ArrayList;
import java.util.List;

public class InstallSICustomizationBootstrapper
{
    public static final String ENTITY_JAR_NAME = "entities.jar";
    public static final String ENTITY_JAR_PATH = "sci.entities.jar.path";
    private String sandboxCfgFile = null;

    private String nodeName;

    /**
     * Stays null unless -t has a non-blank value; null tells InstallSICustomization to run every
     * type.
     */
    private List<String> installCustomizationList = null;

    public static void main(String[] argv)
    {
        int exitValue = 0;
        InstallSICustomizationBootstrapper siCustomizationSetupBs = new InstallSICustomizationBootstrapper();

        // A nonzero result skips installation entirely; the value is still used as the process
        // exit code.
        exitValue = siCustomizationSetupBs.checkArguments(argv);
        if (exitValue != 0)
        {
            siCustomizationSetupBs.printUsage();
        } else
        {
            try
            {
                exitValue = siCustomizationSetupBs.install();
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
            System.out.println("Customizations installed successfully.");
        } else
        {
            System.out.println("Failed to install customizations.");
        }
        System.exit(exitValue);
    }

    /**
     * Returns 0 only if -c has a value. Unknown arguments are reported and skipped, and an
     * argument that starts with '-' is not accepted as a flag's value.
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
                        // If -c is last or is followed by another flag, mandatoryArg is still set
                        // but exitValue becomes 1, so usage is printed.
                        if (argc + 1 < argv.length && argv[(argc + 1)].charAt(0) != '-')
                        {
                            this.sandboxCfgFile = argv[(++argc)];
                        } else
                        {
                            System.out.println("SetupCfg file not specified.");
                            exitValue = 1;
                        }
                    } else if (argv[argc].equals("-n"))
                    {
                        // A missing node name is only reported; nodeName stays null and the run
                        // continues.
                        if (argc + 1 < argv.length && argv[(argc + 1)].charAt(0) != '-')
                        {
                            this.nodeName = argv[(++argc)];
                        } else
                        {
                            System.out.println("Node name not specified on which the customization needs to be installed.");
                        }
                    } else if (argv[argc].equals("-t"))
                    {
                        if (argc + 1 < argv.length && argv[(argc + 1)].charAt(0) != '-')
                        {
                            String installCustomizationTypes = argv[(++argc)];
                            if (installCustomizationTypes != null && !"".equals(installCustomizationTypes.trim()))
                            {
                                this.installCustomizationList = new ArrayList();
                                // split does not trim, so "A, B" yields "A" and " B", and " B"
                                // will not match a type name in the contains check.
                                for (String installCustomization : installCustomizationTypes.split(","))
                                {
                                    this.installCustomizationList.add(installCustomization);
                                }
                            }
                        } else
                        {
                            System.out.println("Customization types to be installed not specified. Installing all customizations.");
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

    private int install()
            throws Exception
    {
        // The class loader has to be in place first, because InstallSICustomization compares the
        // context loader with the package loader when it loads the munging class.
        setupClassPath();

        InstallSICustomization installSICustomization = new InstallSICustomization();

        return installSICustomization.install(this.sandboxCfgFile, this.nodeName, this.installCustomizationList);
    }

    private void setupClassPath()
            throws Exception
    {
        // The classpath file comes from the cpFile system property; it is not taken from the
        // command line.
        String classPathFile = System.getProperty("cpFile");
        PackageClassLoader pcl = PackageClassLoader.newInstance(classPathFile);
        DynamicClassLoader.setPackageClassLoader(pcl);
        // Registering the same loader with DynamicClassLoader and as the thread's context loader
        // makes later reflective loads on this thread take the context-loader branch.
        Thread.currentThread().setContextClassLoader(pcl);
    }

    private void printUsage()
    {
        System.out.println("\nThis program installs Sterling Integrator Customizations");
        System.out.println("Usage:  java com.obbenor.woodstock.install.InstallSICustomizationBootstrapper -c sandboxCfgFilePath -t installCustomizationTypes");
    }
}
