/*
 * Launches the passphrase step of server startup: obtains the root passphrase and hands it to a
 * running ops server. main turns flags and ops properties into static fields, then calls startup
 * with the result of getPassPhrase. getPassPhrase tries a plaintext property, then a decrypted
 * enc_pass, then a supplemental file for Windows-service starts, and finally a prompt. startup
 * runs optional checks, loads the OpsDrv key and waits for the ops URL file. Unless the passphrase
 * came from a plaintext property or signing is off, it trades its certificate for a symmetric key
 * and posts the encrypted passphrase. It then runs PassPhraseThread and checks ThreadSuccess, so
 * startup depends on the statics that main and getPassPhrase set first.
 */
package com.obbenor.woodstock.ops.server;

import com.obbenor.security.control.SCIKeyReference;
import com.obbenor.security.kcapi.CertificateHeldException;
import com.obbenor.security.kcapi.CertificateRevokedException;
import com.obbenor.security.kcapi.IssuerNotFoundException;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.lc.LicenseVerify;
import com.obbenor.security.opsutilities.OpsSymmetric;
import com.obbenor.security.opsutilities.WPasswords;
import com.obbenor.security.provider.SCIRSA;
import com.obbenor.security.util.SecurityUtil;
import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.jni.Password;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.DbConnectionTest;
import com.obbenor.woodstock.util.PassGUI;
import com.obbenor.woodstock.util.PasswordField;
import com.obbenor.woodstock.util.URL;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.props.TuningProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Properties;

public class PassPhrase
{
  /**
   * Retry count and the wait in seconds between tries, both passed to DbConnectionTest.runTest
   * under -dbtest.
   */
  private static final int RETRY_COUNT = 25;
  private static final int WAIT_IN_SECS = 5;
  private static boolean gui = false;
  private static boolean notJNI = false;
  private static boolean dbtest = false;
  private static boolean lmtest = false;
  private static boolean windowsService = false;
  /**
   * Set when a plaintext passphrase is found; startup then skips the certificate and symmetric-key
   * exchange entirely.
   */
  private static boolean gotPassphraseFromProp = false;
  /**
   * Cleared when the "dontsign" property exists with any value, which also skips the key exchange.
   */
  private static boolean signCmds = true;
  private static boolean gotEncryptedPassphrase = false;
  /**
   * startup reads this after joining PassPhraseThread and treats false as failure.
   */
  public static boolean ThreadSuccess = false;
  public static boolean cluster = false;
  public static boolean containerCluster = false;
  public static boolean licenseverify = false;
  public static boolean tuningconfig = false;
  private static final int URL_TIMEOUT_DEFAULT = 60000;
  /**
   * Milliseconds; PassPhrase.urlTimeout is given in seconds, so "90" becomes 90000, and an
   * unparsable value falls back to 60000.
   */
  public static int urlTimeout = URL_TIMEOUT_DEFAULT;
  
  /**
   * With exactly two arguments this runs args[0] with both output streams sent to args[1], e.g.
   * "cmd" and "log" give "cmd > log 2>&1". Any other count runs nothing, and exit status is 0
   * either way.
   */
  public static void stop(String[] args)
  {
    if (args.length == 2)
    {
      String command = args[0] + " > " + args[1] + " 2>&1";
      CommonUtils.ExecuteCommand(command);
    }
    System.exit(0);
  }
  
  public static void main(String[] args)
    throws IOException, CertificateEncodingException, Exception
  {
    // Flags must match exactly and case-sensitively; unknown arguments are ignored and repeats are
    // harmless.
    for (int i = 0; i < args.length; i++)
    {
      if (args[i].equals("-gui")) {
        gui = true;
      }
      if (args[i].equals("-notJNI")) {
        notJNI = true;
      }
      if (args[i].equals("-dbtest")) {
        dbtest = true;
      }
      if (args[i].equals("-lmtest")) {
        lmtest = true;
      }
      if (args[i].equals("-windowsService")) {
        windowsService = true;
      }
      if (args[i].equals("-licenseverify")) {
        licenseverify = true;
      }
      if (args[i].equals("-tuningconfig")) {
        tuningconfig = true;
      }
    }
    if (Manager.getProperty("dontsign") != null) {
      signCmds = false;
    }
    Properties p = Manager.getProperties("ops");
    if (p != null)
    {
      String clusterStr = p.getProperty("cluster");
      // Only the exact lowercase string "true" turns either cluster flag on.
      if ((clusterStr != null) && (clusterStr.equals("true"))) {
        cluster = true;
      }
      String containerClusterStr = p.getProperty("multipleNodes");
      if ((containerClusterStr != null) && (containerClusterStr.equals("true"))) {
        containerCluster = true;
      }
      String passPhraseURLTimeout = p.getProperty("PassPhrase.urlTimeout");
      if ((passPhraseURLTimeout != null) && (!passPhraseURLTimeout.trim().equals(""))) {
        try
        {
          urlTimeout = (1000 * Integer.parseInt(passPhraseURLTimeout));
        }
        catch (NumberFormatException nfe)
        {
          urlTimeout = URL_TIMEOUT_DEFAULT;
        }
      }
    }
    startup(getPassPhrase(), true);
  }
  
  /**
   * The gotPassphraseFromProp and gotEncryptedPassphrase flags set here stay in statics and steer
   * startup later.
   */
  private static String getPassPhrase()
    throws Exception
  {
    String passPhrase = null;
    String enc_passPhrase = null;
    String supplementalPassphraseFile = null;
    boolean useSupplementalPassphrase = false;
    
    Properties p = Manager.getProperties("security");
    if (p != null)
    {
      passPhrase = (String)p.get("passphrase");
      if (passPhrase != null)
      {
        gotPassphraseFromProp = true;
        if (LogService.out.debug) {
          LogService.logDebug("OPS", "SERVER", "DEB_security_properties");
        }
      }
    }
    // Accepts "true" or "yes" in any case; anything else, or no security properties, leaves the
    // supplemental file unused.
    String useSupplementalPassphraseString = p != null ? (String)p.get("useSupplementalPassphrase") : null;
    if ((useSupplementalPassphraseString != null) && 
      ((useSupplementalPassphraseString.equalsIgnoreCase("true")) || (useSupplementalPassphraseString.equalsIgnoreCase("yes")))) {
      useSupplementalPassphrase = true;
    }
    if (LogService.out.debug) {
      LogService.logDebug("[PassPhrase] useSupplementalPassphrase is " + useSupplementalPassphrase);
    }
    // enc_pass is tried only without a plaintext passphrase; a null decrypt result leaves
    // passPhrase null so later sources are tried.
    if ((!gotPassphraseFromProp) && (p != null))
    {
      enc_passPhrase = (String)p.get("enc_pass");
      if (enc_passPhrase != null)
      {
        passPhrase = WPasswords.decrypt(enc_passPhrase);
        if (passPhrase != null)
        {
          gotEncryptedPassphrase = true;
          // The decrypted passphrase is registered with SecurityUtil as US-ASCII bytes; the
          // plaintext-property path above does not register it here.
          SecurityUtil.setPassphrase(passPhrase.getBytes("US-ASCII"));
          if (LogService.out.debug) {
            LogService.logDebug("OPS", "SERVER", "DEB_security_properties1");
          }
        }
      }
    }
    // The supplemental file is read only for a -windowsService start with the flag on and a
    // non-empty file property.
    if ((!gotPassphraseFromProp) && (!gotEncryptedPassphrase) && 
      (windowsService) && (useSupplementalPassphrase) && 
      (p.get("supplementalPassphraseFile") != null) && 
      (!p.get("supplementalPassphraseFile").toString().isEmpty()) && (p != null))
    {
      supplementalPassphraseFile = (String)p.get("supplementalPassphraseFile");
      if (supplementalPassphraseFile != null)
      {
        if (LogService.out.debug) {
          LogService.logDebug("[PassPhrase] supplementalPassphraseFile not NULL and is  " + supplementalPassphraseFile);
        }
        String[] tmp = { supplementalPassphraseFile };
        Properties props = Manager.readPropFromDisk(tmp);
        
        String supplemental_enc_passPhrase = null;
        
        // A plaintext passphrase in the supplemental file counts like the property one and
        // likewise skips the key exchange in startup.
        passPhrase = props.getProperty("passphrase");
        if (passPhrase != null) {
          gotPassphraseFromProp = true;
        }
        if (!gotPassphraseFromProp) {
          supplemental_enc_passPhrase = (String)props.get("enc_pass");
        }
        if (supplemental_enc_passPhrase != null)
        {
          passPhrase = WPasswords.decrypt(supplemental_enc_passPhrase);
          if (passPhrase != null)
          {
            gotEncryptedPassphrase = true;
            SecurityUtil.setPassphrase(passPhrase.getBytes("US-ASCII"));
            if (LogService.out.debug) {
              LogService.logDebug("[PassPhrase] Found security passphrase in supplementalPassphraseFile file for Windows service start up.");
            }
          }
        }
      }
      else
      {
        System.out.println("[PassPhrase] supplementalPassphraseFile IS NULL");
      }
    }
    // This case only prints a message, and control falls through to the interactive prompt.
    if ((!gotPassphraseFromProp) && (!gotEncryptedPassphrase) && 
      (windowsService) && (useSupplementalPassphrase) && ((p.get("supplementalPassphraseFile") == null) || 
      (p.get("supplementalPassphraseFile").toString().isEmpty()))) {
      System.out.println("[PassPhrase] useSupplementalPassphrase is " + useSupplementalPassphrase + "  but supplementalPassphraseFile property location is null or empty");
    }
    if ((!gotPassphraseFromProp) && (!gotEncryptedPassphrase))
    {
      // -gui takes precedence over -notJNI; without either, the native Password reader is used.
      // The result is registered with SecurityUtil as US-ASCII.
      if (gui)
      {
        PassGUI passGUI = new PassGUI();
        passPhrase = passGUI.getPass();
      }
      else if (notJNI)
      {
        passPhrase = PasswordField.readPassword("Enter passphrase: ");
      }
      else
      {
        System.out.print("Enter passphrase: ");
        new Password();
        passPhrase = Password.getPassword();
      }
      SecurityUtil.setPassphrase(passPhrase.getBytes("US-ASCII"));
      if (LogService.out.debug) {
        LogService.logDebug("OPS", "SERVER", "DEB_PassPhrase");
      }
    }
    return passPhrase;
  }
  
  protected static void startup(String passPhrase, boolean checkExitWhenComplete)
    throws Exception
  {
    // A null argument makes startup fetch the passphrase itself, which may prompt.
    if (passPhrase == null) {
      passPhrase = getPassPhrase();
    }
    if (dbtest)
    {
      int rc = 0;
      DbConnectionTest dbtester = new DbConnectionTest();
      // Up to 25 tries 5 seconds apart; a nonzero result prints an error and passes -1 to
      // exitForJVMBug.
      rc = dbtester.runTest(RETRY_COUNT, WAIT_IN_SECS);
      if (rc != 0)
      {
        System.out.println("ERROR: Your database is not configured correctly");
        CommonUtil.exitForJVMBug(-1);
      }
    }
    if (tuningconfig)
    {
      new TuningProperty();
      TuningProperty.addPropertiestoDB();
    }
    if (lmtest) {}
    if (licenseverify)
    {
      LicenseVerify lmverify = new LicenseVerify();
      lmverify.checkLicenses();
    }
    LogService.log("OPS", "SERVER", "INFO_PassPhrase2");
    // A null OpsDrv key is reported as a wrong passphrase; otherwise its description is logged.
    PrivateKeyInfo pk = PrivateKeyInfo.getInstanceByName(null, "OpsDrv");
    if (pk == null)
    {
      LogService.log("OPS", "SERVER", "INFO_PassPhrase3");
      wrongPassword();
    }
    else
    {
      LogService.log("OPS", "SERVER", "INFO_pk_toString", new Object[] { "" + pk.toString() });
    }
    // The default "opsserver.txt" is relative to the working directory. The file is polled once a
    // second, and once the counter reaches 30 (about 30 seconds), exit code 1 is passed on.
    String opsURLFile = System.getProperty("opsURLFile");
    if (opsURLFile == null) {
      opsURLFile = "opsserver.txt";
    }
    File f = new File(opsURLFile);
    int ct = 0;
    while ((!f.exists()) && (ct < 30))
    {
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException ie)
      {
        LogService.logException("OPS", "SERVER", "ERR_NO_MSG_EXCEP5", ie);
      }
      ct++;
    }
    if (ct == 30) {
      CommonUtil.exitForJVMBug(1);
    }
    FileInputStream fin = new FileInputStream(opsURLFile);
    // Only the first line is read, decoded as ISO-8859-1; it is the base URL for getsymkey,
    // setrootpass and PassPhraseThread.
    InputStreamReader finst = new InputStreamReader(fin, "8859_1");
    BufferedReader in = new BufferedReader(finst);
    String opsurl = in.readLine();
    in.close();
    
    Certificate cert = null;
    // Each certificate failure goes to a helper that prints a reason and passes exit code 1; a
    // null certificate is reported as a wrong passphrase.
    if ((!gotPassphraseFromProp) && (pk != null) && (signCmds)) {
      try
      {
        cert = pk.getCertificate();
      }
      catch (CertificateExpiredException e)
      {
        cert = null;
        certExpired();
      }
      catch (CertificateNotYetValidException e)
      {
        cert = null;
        certNotYetValid();
      }
      catch (CertificateException e)
      {
        cert = null;
        certInvalid();
      }
      catch (CertificateHeldException e)
      {
        cert = null;
        certInvalid();
      }
      catch (CertificateRevokedException e)
      {
        cert = null;
        certInvalid();
      }
      catch (IssuerNotFoundException e)
      {
        cert = null;
        certInvalid();
      }
      if (cert == null) {
        wrongPassword();
      }
      if (LogService.out.debug) {
        LogService.logDebug("PP:CERT:::" + cert);
      }
      // The encoded certificate is base64 encoded and URL-encoded into the id parameter of
      // getsymkey.
      byte[] cert_bytes = cert.getEncoded();
      byte[] output_buf = CommonUtil.base64Encode(cert_bytes);
      String encCert = new String(output_buf);
      com.obbenor.woodstock.util.URL u = null;
      
      // Keep asking the ops server until it returns the encrypted symmetric key
      String getp = opsurl + "/getsymkey?id=" + URLEncoder.encode(encCert);
      // There is no attempt limit: the request repeats until the status is "200", sleeping one
      // second after every fetch, including the successful one.
      while ((u == null) || (u.statusCode == null) || (!u.statusCode.equals("200")))
      {
        u = com.obbenor.woodstock.util.URL.fetch(getp, urlTimeout);
        try
        {
          Thread.sleep(1000L);
        }
        catch (InterruptedException ie)
        {
          LogService.logException(ie);
        }
      }
      String encrypted_64key = u.resp_body;
      
      // The body is a base64 RSA-encrypted symmetric key, decrypted below with the OpsDrv private
      // key through SCIRSA.
      byte[] buffer = CommonUtil.base64Decode(encrypted_64key.getBytes());
      
      PrivateKey tempPrivKey = null;
      // The same certificate checks are run again here, mapped to the same exit helpers.
      try
      {
        tempPrivKey = pk.getPrivateKey();
      }
      catch (CertificateExpiredException e)
      {
        certExpired();
      }
      catch (CertificateNotYetValidException e)
      {
        certNotYetValid();
      }
      catch (CertificateException e)
      {
        cert = null;
        certInvalid();
      }
      catch (CertificateHeldException e)
      {
        cert = null;
        certInvalid();
      }
      catch (CertificateRevokedException e)
      {
        cert = null;
        certInvalid();
      }
      catch (IssuerNotFoundException e)
      {
        cert = null;
        certInvalid();
      }
      byte[] key = SCIRSA.decrypt(buffer, new SCIKeyReference(null, pk));
      
      // A fresh IV encrypts the passphrase with the recovered key, so only the IV and ciphertext
      // travel, each base64 and then URL-encoded.
      byte[] iv = OpsSymmetric.generateIV();
      byte[] rph = OpsSymmetric.doSymmetric(key, iv, passPhrase.getBytes());
      
      byte[] iv64 = CommonUtil.base64Encode(iv);
      byte[] rph64 = CommonUtil.base64Encode(rph);
      
      String encIV = new String(iv64);
      String encPass = new String(rph64);
      
      String setp = opsurl + "/setrootpass?iv=" + URLEncoder.encode(encIV) + "&rph=" + URLEncoder.encode(encPass);
      
      u = com.obbenor.woodstock.util.URL.fetch(setp, urlTimeout);
      // Only a positive error value fails here, by throwing; the status code of setrootpass is not
      // checked.
      if (u.error > 0) {
        throw new Exception("unable to set root password: error code: " + 
          u.error);
      }
    }
    // The thread is joined at once, so it runs to completion before ThreadSuccess is read.
    PassPhraseThread ppt = new PassPhraseThread(opsurl);
    Thread t = new Thread(ppt, "PassPhraseThread");
    t.start();
    t.join();
    if (!ThreadSuccess)
    {
      System.out.println("Retry Failed, unable to set the passphrase. You may want to wait a moment and try again.");
      System.out.println("Alternatively, after killing this environment, increase the passphrase timeout in the properties files to allow more time to set the system passphrase, and try starting the environment again.");
      System.out.println("Unable to set passphrase. Kill processes (using hardstop.sh from another terminal session)and try starting the server again.");
      CommonUtil.exitForJVMBug(1);
    }
    // Exits at the end only for the command-line path; a call with false, as from the regression
    // test, returns normally.
    if ((checkExitWhenComplete) && (!windowsService)) {
      CommonUtil.exitForJVMBug();
    }
    // Keep the process alive while running as a Windows service
    if (windowsService) {
      // In service mode the process sleeps in one-hour steps until an interrupt clears
      // windowsService.
      while (windowsService) {
        try
        {
          Thread.currentThread();
          Thread.sleep(3600000L);
        }
        catch (InterruptedException ie)
        {
          System.out.println("PassPhrase Windows Sleep Interrupted: " + ie.toString());
          windowsService = false;
        }
      }
    }
  }
  
  /**
   * Each of these helpers prints its reason and passes exit code 1 to CommonUtil.exitForJVMBug.
   */
  private static void wrongPassword()
  {
    System.out.println("\n");
    System.out.println("Error reading cert.  This is most likely because an incorrect passphrase was entered.");
    System.out.println("The system is NOT starting.");
    System.out.println("\n");
    CommonUtil.exitForJVMBug(1);
  }
  
  private static void certExpired()
  {
    System.out.println("\n");
    System.out.println("The certificate is expired.");
    System.out.println("The system is NOT starting.");
    System.out.println("\n");
    CommonUtil.exitForJVMBug(1);
  }
  
  private static void certNotYetValid()
  {
    System.out.println("\n");
    System.out.println("The certificate is not yet valid.");
    System.out.println("The system is NOT starting.");
    System.out.println("\n");
    CommonUtil.exitForJVMBug(1);
  }
  
  private static void certInvalid()
  {
    System.out.println("\n");
    System.out.println("The certificate is revoked or invalid.");
    System.out.println("The system is NOT starting.");
    System.out.println("\n");
    CommonUtil.exitForJVMBug(1);
  }
}
