/*
 * Sets up the key material for the command-line server: two RSA key pairs with certificates in the
 * database, and a JKS keystore file built from them. The constructor reads keystore settings from
 * CmdLine2server.properties in the configured property directory and falls back to defaults taken
 * from si_config. create() calls verifyCerts() when reinitDb is set, which calls
 * createCertificate() once for each alias. Each check either keeps an existing key or deletes both
 * keys and the keystore and makes new ones through createCertificates(); createKeystore() then
 * reads both keys back by alias. The static createNewCerts flag and the instance
 * certAlreadyPresent flag, set during those checks, decide whether createKeystore() also registers
 * the SSL certificate as a CA certificate. doPasswordEncryption() later writes a
 * "CRYPTED:"-prefixed keystore password into the properties file and its ".in" companion, and
 * main() runs the whole sequence when its first argument is "Yes".
 */
package com.obbenor.woodstock.services.cmdline2;

import com.obbenor.db.CreateCert;
import com.obbenor.security.kcapi.CACertificateInfo;
import com.obbenor.security.kcapi.CertificateHeldException;
import com.obbenor.security.kcapi.CertificateRevokedException;
import com.obbenor.security.kcapi.IssuerNotFoundException;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.nist.SCISecurityMode;
import com.obbenor.woodstock.install.module_loader.ServiceInstall;
import com.obbenor.woodstock.install.module_loader.ServiceInstallException;
import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.install.utils.IInstallG;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

public class CmdLine2CreateKeys {

   /*
    * Cmdline2 keystore info and cacert info that we'll need.
    */

    public String keystorePassword = null;
    /**
     * Together with keystorePassword above, these are the settings in effect: the constructor
     * fills them from the properties file when it exists, otherwise from the default fields below.
     */
    public String keystoreLocation = null;
    public String SSLCertificateName = null;
    public String public_cert_alias = null;
    /**
     * The constructor overwrites this from SCISecurityMode.isNistOff(), and doPasswordEncryption()
     * passes it to the encryptor as "on" or "off".
     */
    public String NISTcomplianceMode = "off";  // by default, off
    public String propDir = null;
    public String CmdLine2ServerPropsFile = null;
    /**
     * Loaded once by the constructor; only four keys are read from it, and later edits go to the
     * files directly, not through this object.
     */
    public java.util.Properties cla2serverProps = new java.util.Properties();
    /**
     * Holds the absolute PROP_DIR path plus "CmdLine2server.properties", set even when the file
     * does not exist; changeBothPropertyFiles() rewrites this path and the same path with ".in"
     * added.
     */
    public String CmdLine2serverPropsFullFileName = null;

    /**
     * The default password is a fixed prefix followed by the PORT1 value, so a PORT1 of 5000 gives
     * the prefix followed by "5000"; a missing PORT1 appends the text "null", because Java string
     * concatenation does that.
     */
    public String defaultKeystorePassword = null;
    public String defaultKeystoreLocation = null;
    public String defaultSSLCertificateName = null;
    public String defaultPublic_cert_alias = null;

    /**
     * Set to true when any checked key passes the strength test, and never cleared by the shown
     * code; createKeystore() skips CA registration while it is true.
     */
    public boolean certAlreadyPresent = false;
    /**
     * Static, so it is shared by all instances and survives between calls; createCertificate() and
     * main() set it, and createKeystore() reads it.
     */
    public static boolean createNewCerts = false;

    public CmdLine2CreateKeys() throws IOException {

        // si_config supplies PROP_DIR, PORT1 and INSTALL_DIR here, and UPGRADE later in create().
        Properties siEnvProps = Manager.getProperties("si_config");

        propDir = CommonUtils.AddDirSeparator(siEnvProps.getProperty("PROP_DIR"));
        File directory = new File(propDir);

        // default values
        defaultKeystorePassword = "CLA2ServerDefaultPassword" + siEnvProps.getProperty("PORT1");

        // The keystore sits at client/cmdline2/cla2_KeyStore.jks under INSTALL_DIR, built with the
        // platform separator.
        String keystorePathSuffix = "client" + File.separator + "cmdline2" + File.separator + "cla2_KeyStore.jks";
        defaultKeystoreLocation = CommonUtils.AddDirSeparator(siEnvProps.getProperty("INSTALL_DIR")) + keystorePathSuffix;

        defaultSSLCertificateName = "cla2ssl";
        defaultPublic_cert_alias = "cla2auth";

        // The mode is read once here; a later change in the security mode is not seen by an
        // existing instance.
        if (SCISecurityMode.isNistOff())
            NISTcomplianceMode = "off";
        else
            NISTcomplianceMode = "on";


        /*
         * these are the defaults, that may be replaced with values in CmdLine2serverProperties if they exist
         */


        //Read all the Cla2Server property values.


        String pwd = directory.getAbsolutePath();
        System.out.println("CmdLine2CreateKeys.constructor:  Looking in " + pwd + " for CmdLine2server.properties");


        // Uses the absolute form of PROP_DIR, so the stored full name does not depend on the
        // working directory.
        CmdLine2serverPropsFullFileName = pwd + File.separator + "CmdLine2server.properties";
        File f = new File(CmdLine2serverPropsFullFileName);


        if(f.exists())   {
            System.out.println("File existed");
            //Set up the configuration to be read in.
            try{
                System.out.println("CmdLine2CreateKeys.constructor: loading the file " + CmdLine2serverPropsFullFileName);
                InputStream configFileStream = new FileInputStream(CmdLine2serverPropsFullFileName);
                cla2serverProps.load(configFileStream);
                // Each key falls back to its default on its own, so a file that sets only
                // keystoreLocation still gets the default password and aliases; note that the
                // alias is read under the key "publicCertAlias".
                keystorePassword = cla2serverProps.getProperty("keystorePassword", defaultKeystorePassword);
                keystoreLocation = cla2serverProps.getProperty("keystoreLocation", defaultKeystoreLocation);
                SSLCertificateName = cla2serverProps.getProperty("SSLCertificateName", defaultSSLCertificateName);
                public_cert_alias = cla2serverProps.getProperty("publicCertAlias", defaultPublic_cert_alias);
                configFileStream.close();
            }
            catch (IOException ie){
                    System.out.println("CmdLine2CreateKeys.constructor: Exception occurred during the loading of the CmdLine2server.properties file "
                            + ie.getMessage());
                // Rethrown, so construction fails when the file exists but cannot be read; no
                // instance is returned in that case.
                throw ie;
            }
        }
         else   {
            System.out.println("File not found!");

            // just use the defaults!
            keystorePassword = defaultKeystorePassword;
            keystoreLocation = defaultKeystoreLocation;
            SSLCertificateName = defaultSSLCertificateName;
            public_cert_alias = defaultPublic_cert_alias;

        }

    }



    /**
     *
     *  This creates the keystore, and both the certificates that go into it.
     *
     * @throws java.io.IOException
     * @throws java.security.cert.CertificateException
     * @throws com.obbenor.security.kcapi.CertificateHeldException
     * @throws com.obbenor.security.kcapi.CertificateRevokedException
     * @throws com.obbenor.security.kcapi.IssuerNotFoundException
     */
    public void create() throws IOException, CertificateException, CertificateHeldException, CertificateRevokedException, IssuerNotFoundException {

        // Called before any key work, as delete() and main() also do.
        CommonUtil.ensurePassphraseSet();

        //Only create the certificate in the DB if the reinitDb is true
        if(ServiceInstall.reinitDb) {
            if (IInstallG.DEBUG)  {
               System.out.println("CmdLine2CreateKeys.create: Creating CLA2 auth and SSL certs and keypairs in the database.");
            }

            // handle exceptions here, so the next part of this method runs whether the call to verifyCerts() worked or not.
            try {
                // verifyCerts() may itself delete and recreate keys; if it throws a non-IO checked
                // exception, that exception leaves create() and the keystore step is skipped.
                verifyCerts();
                if (IInstallG.DEBUG){
                    System.out.println("CmdLine2CreateKeys.create: Finished creating CLA2 auth and SSL certs and keypairs in the database.");
                }
            }
            catch (IOException ioe){
                // Only an IOException takes this recovery path, and only in upgrade mode, where
                // UPGRADE equals "true" in any letter case.
                ioe.printStackTrace();


                String upgradeStr  = Manager.getProperties("si_config").getProperty("UPGRADE");
                if (ServiceInstall.reinitDb && "true".equalsIgnoreCase(upgradeStr)) {

                    try {
                        System.out.println("503033 CmdLine2CreateKeys.create: Creating CLA2 auth and SSL certs and keypairs again after deletig in the database.");

                           // A failed delete() is printed and recreation still goes ahead;
                           // deleteKeystore() never throws.
                           delete();
                           deleteKeystore();
                    }
                    catch (IOException e) {
                        System.out.println("CmdLine2CreateKeys.createCertificate: Deleting certificate failed");
                        e.printStackTrace();
                    }
                    // Serials 11 and 12 match those used by verifyCerts(); the true argument goes
                    // only to the method parameter, so the static createNewCerts flag is not set
                    // on this path.
                    createCertificates(false, "RSA", 2048, public_cert_alias, public_cert_alias, 11, true);
                    createCertificates(false, "RSA", 2048, SSLCertificateName, SSLCertificateName, 12, true);
                }
            }
        }
        else {
            if (IInstallG.DEBUG) {
                System.out.println("CmdLine2CreateKeys.create: reinitDb is false therefore not creating CLA2 auth and SSL keypairs. ");
            }
        }

        try {
            if (IInstallG.DEBUG)   {
                System.out.println("CmdLine2CreateKeys.create: Creating CLA2 keystore");
            }
            // Runs whether or not reinitDb is set; its IOException is only printed, so create()
            // returns normally even when no keystore was written.
            createKeystore();
        }
        catch (IOException ioe){
            ioe.printStackTrace();
        }

    }

    /**
     * Looks up the key stored under ssKeyName and replaces it when it is weak or missing;
     * replacement keys are always made as RSA 2048 with bAddToTrustedCertTable false, whatever
     * arguments were passed in.
     */
    private void createCertificate(boolean bAddToTrustedCertTable, String ssKeyType, int iKeySize, String ssKeyName, String ssRDN, int iSerial) throws IOException, CertificateException, CertificateHeldException, CertificateRevokedException, IssuerNotFoundException{

        PrivateKeyInfo pki = PrivateKeyInfo.getInstanceByName(null, ssKeyName);
        if(pki != null){//check size and algorithm, recreate it if weak

               String certSigAlgName;
               try {
                   // The certificate must be an X509Certificate for the cast; each kcapi exception
                   // is replaced by a new one with a fixed message, so the original cause is not
                   // attached.
                   certSigAlgName = ((java.security.cert.X509Certificate) pki.getCertificate()).getSigAlgName();
                   System.out.println("CmdLine2CreateKeys.createCertificate: Signature Algorithm of the private key certificate  " + ssKeyName + " is : " + certSigAlgName);
               } catch (CertificateException e1) {
                   throw new CertificateException("Certificate is either invalid or revoked");

               } catch (CertificateHeldException e) {
                   throw new CertificateHeldException("Certificate is either invalid or revoked ");

                } catch (CertificateRevokedException e) {
                   throw new CertificateRevokedException("Validity check of certificate failed ");

               } catch (IssuerNotFoundException e) {
                   throw new IssuerNotFoundException("Validity check of certificate failed ");
               }


            //create new key if key size < 2048 & also checks whether the algorithm is SHA1 algorithm or not
               int keyLength = pki.getPublicKeyLen();
               System.out.println("CmdLine2CreateKeys.createCertificate: Key Length for  " + ssKeyName + " is : " + keyLength);

               // For example, a 2048-bit key signed with SHA256withRSA is kept, while a 1024-bit
               // key, or a 4096-bit key signed with SHA1withRSA, is replaced; the algorithm name
               // is compared without regard to case.
               if (keyLength >= 2048 && !certSigAlgName.equalsIgnoreCase("SHA1withRSA")){
                    certAlreadyPresent = true;
                    System.out.println("CmdLine2CreateKeys.createCertificate: " + ssKeyName + " certificate is good, and not needed to create again");

               }
               else {
                   //cert already exists, but the key is smaller than 2048 or signed with SHA1, delete the existing and create new ones.
                   try {
                       System.out.println("CmdLine2CreateKeys.createCertificate: Deleting old keys and Certificates.");
                       // delete() removes both aliases and the CA certificate, not only ssKeyName,
                       // and only when reinitDb is set; so when the auth key fails, the SSL check
                       // that follows finds no key and creates it as well.
                       delete();
                       deleteKeystore();
                       // If delete() throws, this line is skipped and the flag keeps its earlier
                       // value, yet a new key is still created below.
                       createNewCerts = true;
                       System.out.println("CmdLine2CreateKeys.createCertificate: Deleted old CLA2 auth and SSL keypairs");
                   }
                   catch (IOException e) {
                       System.out.println("CmdLine2CreateKeys.createCertificate: Deleting " + ssKeyName + " certificate failed");
                       e.printStackTrace();
                   }

                   System.out.println("CmdLine2CreateKeys.createCertificate: Creating new certificates after deletion of old ones");
                       createCertificates(false, "RSA", 2048, ssKeyName , ssRDN, iSerial, createNewCerts);

               }

         } else {

               // No key stored under this name, so one is created and the flag tells
               // createKeystore() that the certificates are new.
               createNewCerts = true;
               System.out.println("CmdLine2CreateKeys.createCertificate: Creating new certificates");
               createCertificates(false, "RSA", 2048, ssKeyName , ssRDN, iSerial, createNewCerts);


        }//end  if(pki ! = null)


    }
    /**
     * The createNewCerts parameter hides the static field of the same name inside this method.
     */
    private void createCertificates(boolean bAddToTrustedCertTable, String ssKeyType, int iKeySize, String ssKeyName, String ssRDN, int iSerial, boolean createNewCerts) throws IOException, CertificateException, CertificateHeldException, CertificateRevokedException, IssuerNotFoundException{
        // Fresh passphrases are generated on every call. A makeKey() failure is printed and
        // rethrown as an IOException.
        System.out.println("CmdLine2CreateKeys.createCertificates: Creating " + ssKeyName + " certificate in DB");

        // The first CreateCert only generates the passphrase pair; a second instance makes the
        // key, and new passphrases are produced on each call.
        CreateCert certObj = new CreateCert();
        certObj.generateKeyAndStorePassphrases();
        String keyPass = certObj.getKeyPassPhrase();
        String storePass = certObj.getStorePassPhrase();

        CreateCert cc = new CreateCert();
        try {
            // Any failure, including a runtime exception, is printed and surfaces as an
            // IOException, which create() treats as the trigger for its upgrade recovery.
            cc.makeKey(ssKeyName, ssRDN, storePass, keyPass, bAddToTrustedCertTable, ssKeyType, iKeySize, iSerial, null, null);

        } catch (Exception e) {
            System.out.println("CmdLine2CreateKeys.createCertificates: Creating " + ssKeyName + " certificate failed");
            e.printStackTrace();
            throw new IOException(e);
        }


    }


    /**
     * The auth alias (serial 11) is checked before the SSL alias (serial 12); a weak auth key
     * deletes both, so the SSL check then always creates a fresh key.
     */
    private void verifyCerts() throws IOException, CertificateException, CertificateHeldException, CertificateRevokedException, IssuerNotFoundException {

        System.out.println("CmdLine2CreateKeys.verifyCerts: starting");
        System.out.println("CmdLine2CreateKeys.verifyCerts: NISTcomplianceMode is " +  this.NISTcomplianceMode);

        createCertificate(false, "RSA", 2048, public_cert_alias, public_cert_alias, 11);
        createCertificate(false, "RSA", 2048, SSLCertificateName, SSLCertificateName, 12);
        System.out.println("CmdLine2CreateKeys.verifyCerts:  finish");
    }


    /**
     * Does nothing unless reinitDb is set, and this also applies when main() calls it; the
     * keystore file is removed separately by deleteKeystore().
     */
    public void delete() throws IOException {

        CommonUtil.ensurePassphraseSet();
        if(ServiceInstall.reinitDb){
            if (IInstallG.DEBUG)  {
                System.out.println("CmdLine2CreateKeys.delete: Deleting CLA2 auth and SSL keypairs and keystore.");
            }
            deleteCerts();
            if (IInstallG.DEBUG)  {
                System.out.println("CmdLine2CreateKeys.delete: Delete CLA2 SSL CA certificate.");
            }
        }


    }

    /**
     * These aliases are the configured public_cert_alias and SSLCertificateName fields.
     */
    private void deleteCerts()  {

        // Each step below prints its own failures and continues, so deleteCerts() never throws a
        // checked exception.
        System.out.println("\nCmdLine2CreateKeys.deleteCerts: Starting");

        deletePrivateCertificate(public_cert_alias);
        deletePrivateCertificate(SSLCertificateName);
        // createKeystore() registers the CA entry under SSLCertificateName, which is why the same
        // name is used to find it here.
        deleteCACertificate(SSLCertificateName); // note uses same alias, ie, the same CN in the DN

        System.out.println("\nCmdLine2CreateKeys.deleteCerts: Finish");
    }

    private void deletePrivateCertificate(String ssKeyName) {

        // A name with no stored key is skipped silently.
        PrivateKeyInfo pki = PrivateKeyInfo.getInstanceByName(null, ssKeyName);
        if(pki != null){
            String objectID = pki.getObjectID();

            try {
                PrivateKeyInfo.delete(null, objectID);

            } catch (java.sql.SQLException e) {
                System.out.println("\nCmdLine2CreateKeys.deletePrivateCertificate: Deleting " + ssKeyName + " certificate failed");
                e.printStackTrace();
            }

        }
    }



    private void deleteCACertificate(String caCertificate)  {



        try {
            // Any failure in the lookup or the delete is printed and ignored.
            CACertificateInfo anInfo = new CACertificateInfo(caCertificate,true);
            if (anInfo != null) {
                String objectID = anInfo.getObjectID();
                CACertificateInfo.delete(objectID);
            }

        } catch (Exception e) {
            System.out.println("\nCmdLine2CreateKeys.deleteCACertificate: Deleting " + caCertificate + " certificate failed");
            e.printStackTrace();
        }
    }



    public void createKeystore() throws IOException {
        System.out.println("CmdLine2CreateKeys.createKeystore: START");

        //take the authenticator's private and public keys and put them into the keystore

        try{

            // Both keys must already exist in the database under these aliases; create() makes
            // sure of that only when reinitDb is set.
            PrivateKeyInfo CLA2Auth_pki = PrivateKeyInfo.getInstanceByName(null, public_cert_alias);
            Certificate CLA2AuthCert = CLA2Auth_pki.getCertificate();
            CLA2AuthCert.getPublicKey();


            PrivateKeyInfo CLA2ServerSSL_pki = PrivateKeyInfo.getInstanceByName(null,SSLCertificateName);
            PrivateKey CLA2ServerSSLPrivateKey = CLA2ServerSSL_pki.getPrivateKey();
            Certificate CLA2ServerSSLCert = CLA2ServerSSL_pki.getCertificate();
            CLA2ServerSSLCert.getPublicKey();
            // Only the SSL certificate's own encoding is passed to the blob parser below.
            byte[] certChain = CLA2ServerSSLCert.getEncoded();

            // All three must hold: this process created new keys, no key checked by this instance
            // was kept, and reinitDb is set; otherwise the CA entry is assumed to exist already.
            if (createNewCerts && !certAlreadyPresent && ServiceInstall.reinitDb) {

                System.out.println("CmdLine2CreateKeys.createKeystore: Need to create new certs.");
                String userName = "admin";
               //add the CACERT to the local user DB through the CACertificateInfo object
                LinkedList mylist = null;
                try {

                    // Each parsed entry is named SSLCertificateName and given the user "admin",
                    // which lets deleteCACertificate() find it by that name later; a parse failure
                    // aborts the keystore step as an IOException.
                    mylist = CACertificateInfo.parseCertificateBlob(certChain);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                Iterator it = mylist.iterator();

                while(it.hasNext()){
                    CACertificateInfo CLA2ServerSSLCertCACertInfo = (CACertificateInfo)it.next();
                    CLA2ServerSSLCertCACertInfo.setName(SSLCertificateName);
                    CLA2ServerSSLCertCACertInfo.setUserName(userName);
                    try {

                        // A failure to add one entry is printed and the loop moves on to the next.
                        if(CLA2ServerSSLCertCACertInfo.addToLocalUserDBTable(null)) {
                            System.out.println("CmdLine2CreateKeys.createKeystore: The object id is " + CLA2ServerSSLCertCACertInfo.getObjectID());
                        }
                    } catch (Exception e) {
                        System.out.println("CmdLine2CreateKeys.createKeystore: Failed writing " + SSLCertificateName + " to DB");
                        e.printStackTrace();
                    }

                }
            }
            else {
                 System.out.println("CmdLine2CreateKeys.createKeystore: reinitDb is " + ServiceInstall.reinitDb);
                System.out.println("CmdLine2CreateKeys.createKeystore: the certificate is already present in the DB. Not creating CA cert.");
            }


          File f = new File(keystoreLocation);

          // an existing keystore with a non-encrypted password falls back to the default password
          if(f.exists() && keystorePassword != null && !keystorePassword.startsWith("CRYPTED:")) {
                keystorePassword = defaultKeystorePassword;

          }

            // create (but later store) JKS containing the CLA2 server keys
            KeyStore ks = KeyStore.getInstance("JKS");
            // Loading with a null stream gives an empty keystore; the existing file is never read,
            // and opening the output stream below truncates it.
            ks.load(null, keystorePassword.toCharArray());
            System.out.println("CmdLine2CreateKeys.createKeystore: Starting creation of keystore at " + keystoreLocation);
            FileOutputStream fos = new FileOutputStream(keystoreLocation);

            // setKeyEntry below reuses the SSL alias, and KeyStore replaces an existing alias's
            // entry, so the file ends with a key entry for the SSL alias and a certificate entry
            // for the auth alias.
            ks.setCertificateEntry(SSLCertificateName,CLA2ServerSSLCert);
            ks.setCertificateEntry(public_cert_alias,CLA2AuthCert);

            Certificate[] chain = new Certificate[1];
            chain[0] = CLA2ServerSSLCert;
            // The private key is protected with the same password as the store, and its chain
            // holds only the SSL certificate.
            ks.setKeyEntry(SSLCertificateName,CLA2ServerSSLPrivateKey,keystorePassword.toCharArray(),chain);


            // now store that JKS
            ks.store(fos, keystorePassword.toCharArray());

            fos.close();

            System.out.println("CmdLine2CreateKeys.createKeystore: Finished creating keystore at " + keystoreLocation);

        }
        catch (KeyStoreException kse){
            // Each failure is logged and rethrown as an IOException, including IOExceptions, which
            // get wrapped again.
            LogService.logException("Cmd2LineCreateKeys.createKeystore: ",kse);
            throw new IOException(kse);

        }
        catch (IOException ioe){
            LogService.logException("Cmd2LineCreateKeys.createKeystore: keystore would not load: ",ioe);
            throw new IOException(ioe);

        }
        catch (CertificateException ce){
            LogService.logException("Cmd2LineCreateKeys.createKeystore: keystore would not load: ",ce);
            throw new IOException(ce);

        }
        catch (NoSuchAlgorithmException nse){
            LogService.logException("Cmd2LineCreateKeys.createKeystore: ",nse);
            throw new IOException(nse);

        }  catch (CertificateHeldException che) {
            LogService.logException("Cmd2LineCreateKeys.createKeystore: ",che);
            throw new IOException(che);
        } catch (CertificateRevokedException cre) {
            LogService.logException("Cmd2LineCreateKeys.createKeystore: ",cre);
            throw new IOException(cre);
        } catch (IssuerNotFoundException infe) {
            LogService.logException("Cmd2LineCreateKeys.createKeystore: ",infe);
            throw new IOException(infe);
        }

        System.out.println("CmdLine2CreateKeys.createKeystore: END");

    }

    /**
     * The keystorePassword field is not changed here, so it keeps the plain value after the files
     * are updated.
     */
    public void doPasswordEncryption() throws ServiceInstallException {
        String keystorePasswordValue = keystorePassword;
        System.out.println("Cmd2LineCreateKeys.doPasswordEncryption: Encrypting the password");

        // A null password, or one that already has the "CRYPTED:" prefix, is left alone, so files
        // that are already encrypted are not encrypted twice.
        if(!(keystorePasswordValue == null) && !keystorePasswordValue.startsWith("CRYPTED:")){
            String encryptPassword = Cmdline2SecurityUtil.encryptPassword(keystorePasswordValue, NISTcomplianceMode);
            encryptPassword = "CRYPTED:"+encryptPassword;
            if(IInstallG.DEBUG)
                System.out.println("Cmd2LineCreateKeys.doPasswordEncryption: Encrypted password value for CLA2 KeystorePassword property created");

            try {
                // Both the properties file and its ".in" companion must exist, or the rewrite
                // fails with an IOException that is reported as a ServiceInstallException.
                changeBothPropertyFiles(CmdLine2serverPropsFullFileName, "keystorePassword",encryptPassword);
            } catch (IOException ioe) {
                System.out.println("Cmd2LineCreateKeys.doPasswordEncryption: ERROR: Unable to Encrypt and update the property file" + ioe.getMessage());
                throw new ServiceInstallException("Cmd2LineCreateKeys.doPasswordEncryption: ERROR: Unable to Encrypt and update the property file" + ioe.getMessage());
            }

            if(IInstallG.DEBUG)
                System.out.println("Cmd2LineCreateKeys.doPasswordEncryptionEncrypted: password value is upadated to the property file of CLA2");
        }
    }

    /**
     * For the file and then its ".in" copy, copies each line to a ".backup" file, replaces lines
     * that begin with key followed by "=", appends key=value if none matched, and then moves the
     * backup over the original.
     */
    private boolean changeBothPropertyFiles (String filename, String key, String value) throws java.io.IOException {

        System.out.println("Cmd2LineCreateKeys.changeBothPropertyFiles");

        boolean success = false;

        String DotIn = filename + ".in";

        String[] fileArray = new String[2];
        fileArray[0] = filename;
        fileArray[1] = DotIn;

        int i=0;
        for (i=0; i < fileArray.length; i++) {

        String tmpFileName = fileArray[i] + ".backup";

        File tmpFile = new File(tmpFileName);
        File file = new File(fileArray[i]);
        // The PrintWriter creates or truncates the backup file before the source is opened; a
        // missing source then throws and stops the loop, which can leave the first file already
        // rewritten.
        PrintWriter pw = new PrintWriter(tmpFile);
        BufferedReader br = null;
        try {

        br = new BufferedReader(new FileReader(file));

        String line;

        boolean found = false;
        String toAdd = key + '=' + value;
        while((line = br.readLine()) != null) {
            // Only an exact "key=" prefix matches, so "keystorePassword = abc" with spaces is kept
            // and a new "keystorePassword=..." line is appended; every matching line is replaced,
            // duplicates included.
            if(line.startsWith(key + '=')) {
                line = toAdd;
                found = true;
            }
            pw.println(line);
        }
        if(!found)
            pw.println(toAdd);
        } finally {
        pw.close();
        if (br != null)
            br.close();
        }

        // File.renameTo is platform dependent and can fail when the target exists; in that case
        // renameFile() deletes the target first and renames again.
        success = tmpFile.renameTo(file);

        if (!success){

            // If the fallback also fails, its IOException ends the loop before the second file is
            // processed.
            renameFile(tmpFileName, fileArray[i]);

        }

        } // for-loop

        System.out.println("Cmd2LineCreateKeys.changeBothPropertyFiles: Finished changing the props file");

        // Only the direct rename of the last file is reported, so this is false even when the
        // fallback rename succeeded.
        return success;
    }


    /**
     * This function renames a file.
     * @param oldFileName the file to rename
     * @param newFileName the file to rename it to
     * @throws IOException if it could not rename the file
     */
    public void renameFile(String oldFileName,String newFileName) throws IOException {
        File srcFile = new File(oldFileName);

        boolean bSucceeded = false;

        try {
            File destFile = new File(newFileName);
            // If an existing target cannot be deleted, an IOException is thrown and the source is
            // left in place.
            if(destFile.exists()) {
                if(!destFile.delete()) {
                    throw new IOException(oldFileName + " was not successfully renamed to " + newFileName);
                }
            }
            if(!srcFile.renameTo(destFile)) {
                throw new IOException(oldFileName + " was not successfully renamed to " + newFileName);
            }
            else {
                bSucceeded = true;
            }
        } finally {
            if(bSucceeded) {
                srcFile.delete();

            }
        }
    }

    /**
     * A missing file or a failed delete is only printed, so callers go on as if the keystore were
     * gone.
     */
    public void deleteKeystore()  {

        System.out.println("\nCmdLine2CreateKeys.deleteKeystore: Starting for " + keystoreLocation);

        File file = new File(keystoreLocation);

        if(file.delete()){
            System.out.println("\nCmdLine2CreateKeys.deleteKeystore: Finish");
        }else{
            System.out.println("\nCmdLine2CreateKeys.deleteKeystore:  Not able to delete the keystore");
        }
      
    }
    
    /**
     * The first argument tells whether the NIST mode has changed ("Yes" or "No").
     * If it has, the keys and the keystore are re-generated.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {

        boolean bNISTmodeChanged = false;
        String NISTmodeChanged = null;


        try {
            // A missing argument throws ArrayIndexOutOfBoundsException, which the final catch
            // prints; any value other than "Yes", in any case, is treated as no change.
            NISTmodeChanged = args[0];

            bNISTmodeChanged = false;

            if ("Yes".equalsIgnoreCase(NISTmodeChanged) ) {
                bNISTmodeChanged = true;
            }
            else  if ("No".equalsIgnoreCase(NISTmodeChanged)) {
                bNISTmodeChanged = false;
            }


            if(bNISTmodeChanged == true) {
                System.out.println("\nCmdLine2CreateKeys: The System NIST mode has been changed, so we need to re-generate keys and jks, and new CLA2 Server setup is required.");


                System.out.println("\nCmdLine2CreateKeys: Start deleting old keys.");

                CmdLine2CreateKeys createKeys = new CmdLine2CreateKeys();

                // nothing is deleted or made under a passphrase that the system keys refuse
                CommonUtil.ensurePassphraseSet();
                // The passphrase is checked before anything is deleted, so a wrong passphrase
                // leaves keys, keystore and property files untouched.
                if (!PrivateKeyInfo.ensurePassphraseSetAndCorrect()) {
                    System.out.println("\nCmdLine2CreateKeys: Failed to validate the system passphrase. Nothing was changed.");
                    return;
                }

                // delete() acts only when reinitDb is set, but deleteKeystore() below always
                // removes the file.
                createKeys.delete();

                createKeys.deleteKeystore();

                // Setting the static flag lets createKeystore() register the new SSL certificate
                // as a CA certificate, since certAlreadyPresent starts false.
                createNewCerts = true;
                System.out.println("\nCmdLine2CreateKeys: Deletion of old keys completed.");


                System.out.println("\nCmdLine2CreateKeys: Reset the keystore password in the property files .");
                
	            // An encrypted password is reset to the plain default in both files, and since the
	            // keystore file was just deleted, createKeystore() uses this plain value as is;
	            // doPasswordEncryption() encrypts it again afterwards.
	            if(createKeys.keystorePassword != null && createKeys.keystorePassword.startsWith("CRYPTED:")) {
	            	createKeys.keystorePassword = createKeys.defaultKeystorePassword;
	            	createKeys.changeBothPropertyFiles(createKeys.CmdLine2serverPropsFullFileName, "keystorePassword", createKeys.keystorePassword);
	            }
                
                createKeys.create();

                // Runs after the keystore has been written with the plain password, so the file
                // and the stored encrypted value describe the same password.
                createKeys.doPasswordEncryption();


            } else {
                System.out.println("\nCmdLine2CreateKeys: No change with respect to NIST mode.");

                // Only the no-change path calls Util.exitForJVMBug(); the regeneration path ends
                // by returning from main.
                Util.exitForJVMBug();
            }

        } catch (Exception e) {
            // Every failure, checked or runtime, is printed and main returns normally, so the
            // process exit status does not show whether the steps worked.
            e.printStackTrace();
        }

    }

}
