/*
 * Command-line tool that looks up a key by name through PrivateKeyInfo and writes its X.509
 * certificate, DER-encoded, to a file, by default trusted.txt. processArgs parses options into
 * static fields, installs the passphrase, calls ensurePassphraseSet and checks the output file;
 * work and certPresent both call it first, then look up the key. The parsed values stay in static
 * fields, so they carry over between calls in one JVM. main turns work's 0 or 1 result into the
 * exit status.
 */
package com.obbenor.db;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.woodstock.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;

/**
 * Retrieves the certificate of a key and saves it to a file in DER form.
 */
public class ExtractCertDer {
	private static String USAGE = "java com.obbenor.db.ExtractCertDer -keyName <keyName> [-p <your_passphrase>] [-f <extract file name>] [-gui] [-retryOnFail]";
	private static boolean gui = false;
	private static String keyName = null;
	private static String extractFileName = "trusted.txt";
	private static byte[] bRootPassphrase = null;
	/**
	 * Set by -notJNI and passed with gui to ensurePassphraseSet.
	 */
	private static boolean notJNI = false;

	private static int processArgs(String[] args) {
		// At least a flag and its value are needed, for example "-keyName k"; otherwise usage is
		// printed and 1 returned.
		if (args.length < 2) {
			System.out.println(USAGE);
			return 1;
		}

		// Flags match case-insensitively and unknown ones are skipped; a flag with a value
		// advances i past it, so "-f out.der -keyName k" sets extractFileName to out.der and
		// keyName to k.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-keyName")) {
				keyName = args[++i];
			} else if (args[i].equalsIgnoreCase("-p")) {
				try {
					// The passphrase is installed as US-ASCII bytes before any key lookup.
					bRootPassphrase = args[++i].getBytes("US-ASCII");
					PrivateKeyInfo.setRootPassphrase(bRootPassphrase);
				} catch (UnsupportedEncodingException uee) {
					uee.printStackTrace();
					return 1;
				}
			} else if (args[i].equalsIgnoreCase("-f")) {
				extractFileName = args[++i];
			} else if (args[i].equalsIgnoreCase("-gui")) {
				gui = true;
			} else if (args[i].equalsIgnoreCase("-notJNI")) {
				notJNI = true;
			}
		}
		
		// Runs after parsing whether or not -p was given.
		CommonUtil.ensurePassphraseSet(gui, notJNI);
		
		File extractFile = new File(extractFileName);
		// Only an existing, unwritable file is rejected; a missing path passes and is created
		// later.
		if (extractFile.exists() && !extractFile.canWrite()) {
			System.out.println("Error: Could not write cert " + keyName + " to file: " + extractFileName);
			System.out.println("Check usage and file permissions!");
	        System.err.println("File Name: " + extractFileName);
	        System.err.println("Usage:");
			System.out.println(USAGE);
			return 1;
		}
		
		return 0;
	}

	public static int work(String[] args) {
		int errorNum = 0;
		try {
			int ret = processArgs(args);
			if (ret != 0) {
				return ret;
			}
			
			PrivateKeyInfo pki = PrivateKeyInfo.getInstanceByName(null, keyName);
			// get the cert from this key
			X509Certificate tempCert = pki == null ? null : (X509Certificate) pki.getCertificate();
			if (tempCert != null) {
				byte[] certData = tempCert.getEncoded();

				File certFile = new File(extractFileName);
				// Deleting first leaves the file holding only the DER bytes; the boolean results
				// are not checked.
				certFile.delete();
				certFile.createNewFile();
				FileOutputStream outFile = new FileOutputStream(certFile);
				try {
					outFile.write(certData);
				} finally {
					// The stream is closed even if the write throws; that exception then reaches
					// the outer catch and the result becomes 1.
					outFile.close();
				}
				return errorNum;
			} else {
				System.out.println(" Certificate not found. Must have entered a incorrect passphrase. Check the passphrase and try again");
				return 1;
			}
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
			e.printStackTrace();
			errorNum = 1;
		}
		finally {
			// Runs on every path, including the early returns above.
			cleanup();
		}
		return errorNum;
	}
	
	// Returns 0 if the certificate of the key is present, otherwise a non-zero value.
	public static int certPresent(String[] args) {
		// Same parsing and lookup as work without writing anything; every exception is mapped to 1
		// with nothing printed.
		int errorNum = 0;
		try {
			int ret = processArgs(args);
			if (ret != 0) {
				return ret;
			}
			
			PrivateKeyInfo pki = PrivateKeyInfo.getInstanceByName(null, keyName);
			// get the cert from this key
			X509Certificate tempCert = pki == null ? null : (X509Certificate) pki.getCertificate();
			if (tempCert != null) {
				return errorNum;
			} else {
				errorNum = 1;
				return errorNum;
			}
		} catch (Exception e) {
			errorNum = 1;
			return errorNum;
		}
		finally {
			cleanup();
		}
	}

	// Cleanup hook run after cert retrieval/presence check; currently does nothing.
	private static void cleanup () {
	}
	
	public static void main(String[] args) {
		// work returns 0 on success and 1 on any failure, and that value is handed to
		// exitForJVMBug.
		int errorNum = work(args);
		CommonUtil.exitForJVMBug(errorNum);
	}
}
