/*
 * Command-line tool that stores a private key and its certificate chain as a system certificate
 * record, or lists the key entries of a hardware keystore. The first argument picks the mode:
 * keycert, PKCS#12 and PEM files go through PrivateKeyImporter (parse, verify, then save), while
 * an eight-argument -keystore call builds the record itself inside one database transaction. The
 * second argument is always given to PrivateKeyInfo as the root passphrase before any mode runs,
 * and every import mode calls checkPass first. A cache update follows each run that ends without
 * an exception or an exit.
 */
package com.obbenor.db;

import com.obbenor.security.kcapi.PrivateKeyImporter;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.util.SCIHSMManager;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.frame.jdbc.Conn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImportSystemCert {
	private static final Log log = LogFactory.getLog(ImportSystemCert.class);
/**
 * Ends the JVM with status 0, so each `if (...) usage();` guard in main relies on this never
 * returning.
 */
public static void usage() {
  System.out.println("Usage: ImportSystemCert -keycert|-pem systempass certname file password keystoretype keystoreprovider storepass keypass");
  System.out.println("      ImportSystemCert -pkcs12 systempass certname pkcs12file pkcs12storepass pkcs12keypass keystoretype keystoreprovider storepass keypass");
  System.out.println("      ImportSystemCert -keystore systempass certname alias keystoretype keystoreprovider storepass keypass");
  System.out.println("      ImportSystemCert -keystore keystoretype keystoreprovider storepass  keypass --for display keys on HSM");
  System.exit(0);
}
public static void main(String[] args) throws Exception {
  String keypass = null;
  String storepass = null;
  try {
	 PrivateKeyImporter creator = PrivateKeyImporter.getInstance();
	 new ImportSystemCert();
	 if (args.length < 2) {
	     usage();
	 }
	 // Uses the platform default charset; in the five-argument -keystore form this argument is the
	 // keystore type, yet it is still set here.
	 PrivateKeyInfo.setRootPassphrase(args[1].getBytes());
	if (args[0].equalsIgnoreCase("-keycert")) {
		// Import Keycert Keystore
		checkPass();
		// Arguments: 2 cert name, 3 file, 4 file password, 5 keystore type, 6 provider, 7 store
		// pass, 8 key pass.
		if (args.length != 9)
			usage();
		File file = new File(args[3]);

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int)file.length()];

		// Read in the bytes
		FileInputStream fis = new FileInputStream(file);
		try {
			fis.read(bytes);
		} finally {
			fis.close();
		}
		ByteArrayInputStream bis  = new ByteArrayInputStream(bytes);
		creator.parseKeycert(bis,args[4],null);
		creator.verifyCertificates();
		
		storepass = args[7];
		keypass = args[8];
		// save returns the identifier of the stored record, which is printed.
		System.out.println("Record number saved is " + creator.save(args[2],storepass,keypass, args[5],args[6]));
	 } else if (args[0].equalsIgnoreCase("-pkcs12")) {
		 // Import PKCS12 Keystore
		 checkPass();
		 // Arguments: 3 PKCS#12 file, 4 its store pass, 5 its key pass, 6 keystore type, 7
		 // provider, 8 store pass, 9 key pass.
		 if (args.length != 10)
			 usage();
            FileInputStream fis = new FileInputStream(args[3]);
		 try {
		 // Verification sits inside the try, so the stream is closed even if parsing or
		 // verification throws.
		 creator.parsePKCS12(fis,null,args[4],args[5],null);
		 creator.verifyCertificates();
		 } finally {
		 fis.close();
		 }
            storepass = args[8];
            keypass = args[9];
            System.out.println("Record number saved is " + creator.save(args[2],storepass,keypass, args[6],args[7]));
	 }
	 else if (args[0].equalsIgnoreCase("-pem")) {
		 // Import PEM base64
		 checkPass();
		 // Same argument layout as -keycert, but the PEM stream is parsed directly from the file.
		 if (args.length != 9)
			 usage();
	     FileInputStream fis = new FileInputStream(args[3]);
		 try {
		 creator.parsePEMKeycert(fis,args[4],null);
		 creator.verifyCertificates();
		 } finally {
		 fis.close();
		 }
	        storepass = args[7];
	        keypass = args[8];
	        System.out.println("Record number saved is " + creator.save(args[2],storepass,keypass, args[5],args[6]));
	 }
    else if (args[0].equalsIgnoreCase("-keystore")){
        // Arguments: 2 cert name, 3 key alias, 4 keystore type, 5 provider, 6 store pass, 7 key
        // pass.
        if (args.length == 8) {
            // Import certificate and key from keystore
            checkPass();
            // Exact, case-sensitive match on the two accepted type names.
            if (!(args[4].equals("CRYPTOKI") || args[4].equals("PKCS11IMPLKS"))){
                System.out.println("Keystore type can only be CRYPTOKI or PKCS11IMPLKS at this time. The " +args[4] + " is invalid!");
                System.exit(0);
            }
            storepass = args[6];
            keypass = args[7];
            KeyStore keyStore = null;
            Certificate[] certList = null;
            ByteArrayOutputStream bos;
	     // The PKCS11IMPLKS store comes ready from the HSM manager; a CRYPTOKI store is created
	     // through the named provider and loaded with no stream and the store pass.
	     if ("PKCS11IMPLKS".equals(args[4])) {
                SCIHSMManager hsmManager = SCIHSMManager.getInstance();
		  keyStore = hsmManager.getHSMKeyStore();
		} else {
		   keyStore=KeyStore.getInstance(args[4], args[5]);
	           keyStore.load(null, storepass.toCharArray());
            }
            // The fallback wraps a single certificate for aliases that have no chain.
            certList = keyStore.getCertificateChain(args[3]);
            if (certList == null){
                certList = new Certificate[]{keyStore.getCertificate(args[3])};
            }
            bos = new ByteArrayOutputStream();
            // Starts as an empty array; only CRYPTOKI stores replace it with their serialized
            // form, so HSM records carry zero keystore bytes.
            byte[] keystore_bytes = bos.toByteArray();
	     if (!"PKCS11IMPLKS".equals(args[4])) {
                bos = new ByteArrayOutputStream();
                keyStore.store(bos, storepass.toCharArray());
                keystore_bytes = bos.toByteArray();
                bos.close();
            }
            String certName = args[2];
            Connection conn = Conn.getConnection();
            // Disables auto-commit so the insert and the commit form one transaction that the
            // catch can roll back.
            conn.setAutoCommit(false);
            try {
                String ADMIN_USER = "admin";
                String oid;
		  // Converts the alias to the key's identifier form, which is also the lookup key for
		  // duplicates.
		  oid=revertOID(args[3]);
		  // Conversion swaps characters one for one, so this limit equally bounds the alias
		  // length.
		  if (oid.length()>255) {
		     System.out.println("Key alias "+ args[3] +" is probably too long.");
		     System.exit(0);
		  }
		  // Checks the raw alias, not the converted one; the pattern allows only letters, digits
		  // and dashes, and an empty alias passes.
		  if (!checkCharacterBefore(args[3])) {
		     System.out.println("Key alias "+ args[3] +" contains non-acceptable character(s).");
       	     System.exit(0);
		  }
                PrivateKeyInfo pkey = PrivateKeyInfo.getInstance(oid);
                if (pkey != null){
                    System.out.println("Key alias with " + oid + " exists in the private key table, cannot import it.");
		      System.exit(0);
                }
                // The record is owned by "admin"; a null result is turned into an exception so the
                // transaction rolls back.
                String pkiOID = PrivateKeyInfo.addKeyStore(null, certName, ADMIN_USER, certList, keystore_bytes, conn, storepass,keypass, "none", null, args[4], args[5], oid);
                if ( pkiOID == null ){
				throw new Exception("error adding entry to CERTS_AND_PRI_KEY table");
			    }
                System.out.println("Record number saved is " + pkiOID);
                conn.commit();
            } catch (Exception e){
			   // Rethrown to the outer handler, which logs again and prints usage, so the cache
			   // update is skipped on failure.
			   ImportSystemCert.log.error(e.getMessage(), e);
                conn.rollback();
                throw e;
            } finally {
                // Restores auto-commit before the connection goes back to the pool.
                conn.setAutoCommit(true);
                Conn.freeConnection(conn);
            }
        } else if (args.length == 5){
            // Listing form: 1 keystore type, 2 provider, 3 store pass; no passphrase check is made
            // here.
            if (!(args[1].equals("CRYPTOKI") || args[1].equals("PKCS11IMPLKS"))) {
	         System.out.println("Keystore type can only be CRYPTOKI or PKCS11IMPLKS at this time." + args[1]+ " is invalid.");
                System.exit(0);
            }
            KeyStore keyStore = null;
	     if ("PKCS11IMPLKS".equals(args[1])) {
                SCIHSMManager hsmManager = SCIHSMManager.getInstance();
	         keyStore = hsmManager.getHSMKeyStore();
           } else {
               keyStore = KeyStore.getInstance(args[1], args[2]);
               keyStore.load(null, args[3].toCharArray());
            } 
            Enumeration<String> aliases = keyStore.aliases();
            java.util.HashSet<String> dupSet = new java.util.HashSet<String>();
            while (aliases.hasMoreElements()){
                String name = aliases.nextElement();
                // Only key entries are shown, and each alias at most once even if the enumeration
                // repeats it.
                if (keyStore.isKeyEntry(name) && !dupSet.contains(name)){
                    dupSet.add(name);
                    Certificate[] certList = keyStore.getCertificateChain(name);
                    if (certList == null){
                        certList = new Certificate[]{keyStore.getCertificate(name)};
                    }
                    if (certList != null && certList.length > 0){
                        System.out.println("Key exists with alias " + name);
                        // Only the first certificate of the chain is described.
                        if ( certList[0] instanceof X509Certificate){
                            System.out.println("Certificate Subject Info: " + ((X509Certificate)certList[0]).getSubjectDN().getName());
                            System.out.println("Certificate Issuer Info: " + ((X509Certificate)certList[0]).getIssuerDN().getName());
                            System.out.println("");
                        } else {
                            System.out.println("No X509Certificate is assoicated with this key.");
                            System.out.println("");
                        }
                    }        
                }
            }
            
        } else {
            usage();
        }
    }
    else
        usage();
  }catch (Exception e) {
	  // Any failure in any mode ends here and exits through usage.
	  ImportSystemCert.log.error(e.getMessage(), e);
	  usage();
  }
  // Reached after successful imports and listings alike.
  CommonUtil.handleCacheUpdate("ListsCache", "SYSTEMCERTLISTER");
  Util.exitForJVMBug();
}

/**
 * True only for a non-null alias no longer than a freshly generated GUID.
 */
private static boolean checkLength(String alias) {
     if (alias == null)    return false;
     String sample=Util.createGUID();
     return (alias.length() <= sample.length());
}

private static boolean checkCharacterBefore(String alias) {
      // The trailing `*` lets the empty string match.
      String acceptableValue = "[0-9a-zA-Z-]*";
      return (alias.matches(acceptableValue));
}
private static boolean checkCharacterAfter(String alias) {
      // Also accepts colons, the character produced by revertOID.
      String acceptableValue = "[0-9a-zA-Z-:]*";
      return (alias.matches(acceptableValue));
}

// Replaces dashes with colons, except a dash directly following a replaced one
private static String revertOID(String alias) {
  StringBuffer buffer = new StringBuffer(alias);
  boolean seen = false;
  // Example: "ab-cd--ef" gives "ab:cd:-ef": the dash at index 5 becomes a colon, the one at index
  // 6 stays.
  for(int i = 0;i<buffer.length();i++) { 
    if (buffer.charAt(i)=='-' && !seen) {
        buffer.setCharAt(i,':');
        seen = true;
    } else
      seen = false;
  }
  return buffer.toString();
}

public static void checkPass() {
  // Relies on the root passphrase set from the second argument in main; on failure the tool exits
  // with status 0.
  if (!PrivateKeyInfo.ensurePassphraseSetAndCorrect()) {
     System.out.println("System passphrase is probably incorrect.");
     System.exit(0);
  }
}
}
