/*
 * Installs license files for three optional components when the "license" properties accept them.
 * checkLicenses runs the SFG, EBICS Client and EBICS checks in that order. Each check reads its
 * own accept.enable property, returns if the property is missing or not "true", and otherwise
 * passes a component name and license file name to checkAndInstallLicense. That helper builds a
 * path under PROP_DIR/licensefiles and calls AddLicenseSet.callable only when LM.checkLicense
 * returns false. moveWarFile moves a named WAR between the deploy and nodeploy directories under
 * NOAPP_HOME.
 */
package com.obbenor.security.lc;

import com.obbenor.security.util.AddLicenseSet;
import com.obbenor.woodstock.util.frame.Manager;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

public class LicenseVerify {

    public LicenseVerify () {
    }

    public void checkLicenses () {
        // The three checks do not depend on each other. Only an exception thrown by one of them
        // stops the ones after it.
        checkSfgLicense ();
        checkEbicsClientLicense ();
        checkEbicsLicense ();
    }

    public void checkSfgLicense () {
        String licenseProps = Manager.getProperty ("license", "accept.enable.sfg");

        // A missing property means nothing is installed for this component.
        if (licenseProps == null) {
            return;
        }

        // Any casing of "true" enables the check, so "TRUE" works, while "yes" or "1" does not.
        boolean enableFlag = "true".equalsIgnoreCase (licenseProps);    // case-insensitive comparison

        if (enableFlag) {
            checkAndInstallLicense ("File Gateway Extensibility", "SI_SFG_License.xml");
        }
    }

    /* EBICS Client is shipped as a part of the Financial Services license. */
    public void checkEbicsClientLicense () {
        // Follows the same pattern as checkSfgLicense, keyed on the financial services acceptance
        // property.
        String EbicsClientpProps = Manager.getProperty ("license", "accept.enable.financial_services");

        if (EbicsClientpProps == null) {
            return;
        }

        boolean enableFlag = "true".equalsIgnoreCase (EbicsClientpProps);
        if (enableFlag) {
            checkAndInstallLicense ("Ebics Client", "Fin_Serv_License.xml");
        }
    }

    public void checkEbicsLicense () {
        String ebicsProps = Manager.getProperty ("license", "accept.enable.ebics");

        if (ebicsProps == null) {
            return;
        }

        boolean enableFlag = "true".equalsIgnoreCase (ebicsProps);
        if (enableFlag) {
            checkAndInstallLicense ("EBICS", "EBICS_License.xml");
        }
    }

    private void checkAndInstallLicense (String componentName, String licenseFilePath) {
        String args[] = new String[1];

        // For example, a PROP_DIR of /opt/props on Unix gives
        // /opt/props/licensefiles/EBICS_License.xml.
        args[0] = Manager.getProperty ("si_config", "PROP_DIR") + File.separator + "licensefiles" + File.separator + licenseFilePath;

        // The component type passed is always "Component". AddLicenseSet.callable runs only when
        // this call returns false.
        if (!LM.checkLicense ("Component", componentName)) {
            AddLicenseSet.callable (args);
        }
    }

    /**
     * When enableFlag is true the WAR moves from nodeploy to deploy, and when it is false it moves
     * the other way. Nothing is moved if the target path already exists.
     */
    private void moveWarFile (String wartype, boolean enableFlag) {
        try {
            String baseDir = Manager.getProperty ("si_config", "NOAPP_HOME");
            FileSystem fileSys = FileSystems.getDefault ();
            Path nodeployPath = fileSys.getPath (baseDir + File.separator + "nodeploy" + File.separator + wartype);
            Path deployPath = fileSys.getPath (baseDir + File.separator + "deploy" + File.separator + wartype);
            if (enableFlag) {
                if (deployPath.toFile ().exists ()) {
                    System.out.println ("War already exists at the location");
                } else {
                    if (nodeployPath.toFile ().exists ()) {
                        System.out.println ("\n War location before copying :" + nodeployPath);
                        // The target was checked beforehand not to exist, so the move does not hit
                        // an existing file.
                        Files.move (nodeployPath, deployPath);
                    }

                    // This runs whether or not a move took place. After a successful move the
                    // source path is gone, so there is nothing left to delete.
                    Files.deleteIfExists (nodeployPath);
                    System.out.println ("File copied successfully");
                    System.out.println ("\n Location of War after copying :" + deployPath);
                }
            } else {
                if (nodeployPath.toFile ().exists ()) {
                    System.out.println ("War already exists at the location");
                } else {
                    if (deployPath.toFile ().exists ()) {
                        System.out.println ("\n War location before copying: " + deployPath);
                        Files.move (deployPath, nodeployPath);
                    }

                    Files.deleteIfExists (deployPath);
                    System.out.println ("File copied successfully");
                    System.out.println ("\n Location of war after copying : " + nodeployPath);
                }
            }
        } catch (IOException  e) {
            // An IOException from the move or delete is only printed, so the caller gets no sign
            // that it failed.
            e.printStackTrace ();
        }
    }
}
