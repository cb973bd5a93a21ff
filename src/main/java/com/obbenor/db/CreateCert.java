/*
 * Creates a self-signed certificate with a new asymmetric key pair and stores the key and
 * certificate in the key database, either from the command line through main or from other code
 * through createCertificate. createCertificate checks the key type and size, fills the two
 * instance passphrase fields through generateKeyAndStorePassphrases, sets the root passphrase on
 * PrivateKeyInfo, and then calls makeKey, which builds, signs and saves the certificate. main
 * reads its settings and passphrases from the arguments or the console and validates the system
 * passphrase before it calls makeKey. The getters return null until generateKeyAndStorePassphrases
 * has run.
 */
package com.obbenor.db;

import com.ibm.security.x509.DNSName;
import com.ibm.security.x509.GeneralName;
import com.ibm.security.x509.GeneralNames;
import com.ibm.security.x509.IPAddressName;
import com.ibm.security.x509.SubjectAlternativeNameExtension;
import com.ibm.security.x509.X500Name;
import com.obbenor.security.control.SCIKeyPairGenerator;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TrustedCertificateInfo;
import com.obbenor.security.kcapi.ValidateSystemPassphrase;
import com.obbenor.security.provider.SCICertificate;
import com.obbenor.security.provider.SCIRandom;
import com.obbenor.woodstock.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.Certificate;

public class CreateCert
{

	public void makeKey(String recordName, String commonName, String ssStorePass, String ssKeyPass, 
						   boolean bAddToTrustedCertTable, String ssKeyType, int iKeySize, int iSerial) throws Exception
	{
		// Passing null for both host arrays means the certificate gets no subject alternative name
		// extension.
		makeKey(recordName, commonName, ssStorePass, ssKeyPass, bAddToTrustedCertTable, ssKeyType, iKeySize, iSerial, null, null);
	}
	
	/**
	 * Generates the key pair, builds the certificate and stores it. Any exception raised in here
	 * is printed and then passed on to the caller. This includes the one thrown when the store
	 * returns no id.
	 */
	public void makeKey(String recordName, String commonName, String ssStorePass, String ssKeyPass, 
		boolean bAddToTrustedCertTable, String ssKeyType, int iKeySize, int iSerial, InetAddress[] hostIPs, String[] hostNames) throws Exception
	{
		try
		{
			// The key type string both selects the generator here and forms the signature
			// algorithm name further down.
			KeyPairGenerator 	kpg = SCIKeyPairGenerator.getInstance(ssKeyType);		
			SecureRandom secureRandom = SCIRandom.getRandomWithoutSeed();
			secureRandom.nextInt(); 
			kpg.initialize(iKeySize, secureRandom);
			KeyPair kp = null;
			kp = kpg.generateKeyPair();
			String ssOrganization = "Sterling";	
			String ssCountry 	  = "US";
			SCICertificate scicert = new SCICertificate();
			
			// set cert validitiy to 730 days. 
			scicert.setValidity(730);
			// The int is turned into a BigInteger through its decimal string, so 2112 becomes
			// serial 2112.
			scicert.setSerialNum(new BigInteger(String.valueOf(iSerial)));
			scicert.setSubjectKeyInfo(kp.getPublic());
			
			//Adding hostNames and/or hostIPs to the generated cert.
			if ((hostNames!=null&&hostNames.length>0) || (hostIPs!=null&&hostIPs.length>0))
			{
				// DNS names are added first, then IP addresses, each in array order, so the
				// encoded list keeps that order.
				GeneralNames listofGN = new GeneralNames();
				if (hostNames!=null)
					for (int i=0; i<hostNames.length; i++){
						System.out.println("Adding hostName to cert: " + hostNames[i]);
						DNSName dnsName = new DNSName(hostNames[i]);
						GeneralName hostNameGN = new GeneralName(dnsName);
						listofGN.add(hostNameGN);
					}

				if (hostIPs!=null)
					for (int i=0; i<hostIPs.length; i++){
						System.out.println("Adding hostIP to cert: " + hostIPs[i]);
						// getAddress gives the raw 4-byte IPv4 or 16-byte IPv6 form, which
						// IPAddressName takes.
						IPAddressName ipAddName = new IPAddressName(hostIPs[i].getAddress());
						GeneralName hostIPGN = new GeneralName(ipAddName);
						listofGN.add(hostIPGN);
					}

				// The name list is DER-encoded into memory, and those bytes become the extension
				// value.
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				listofGN.encode(bao);
		
				SubjectAlternativeNameExtension subjectAltNameExt = new SubjectAlternativeNameExtension(true, bao.toByteArray());

				scicert.setSubjectAltName(subjectAltNameExt);
			}
				
			X500Name x500Name;
			// The common name comes from the caller, while organization, unit and country are
			// fixed literals, so every certificate made here differs only in its common name.
			x500Name = new X500Name(commonName, ssOrganization, ssOrganization, ssCountry);	
			// Subject and issuer are the same name, and the certificate is signed with its own
			// private key below, so the result is self-signed.
			scicert.setSubjectName( x500Name);				
			scicert.setIssuerName(	x500Name);
			// The key type is appended to a fixed digest prefix: "RSA" gives "SHA256withRSA" and
			// "DSA" gives "SHA256withDSA".
			String sigAlgName = "SHA256with"+ssKeyType;
			scicert.generateCertificate(kp.getPrivate(), sigAlgName);
			
			Certificate userCert = scicert.getCertificate();
			
			// The store and key passphrases given here are the ones that later protect the stored
			// private key; the returned id is used to load it back.
			String ssOID = PrivateKeyInfo.add(null, recordName, "System Administrator", userCert, kp.getPrivate(), ssStorePass, ssKeyPass);
			if (ssOID == null)
			{
				throw new Exception("Unable to add key to database");
			}
			// This is just a sanity check to ensure we can get it back	
			PrivateKeyInfo pkTemp = PrivateKeyInfo.getInstance(ssOID);
			if (pkTemp!=null)
			{
				pkTemp.getPrivateKey();
				pkTemp.getCertificate();
			}
			// The trusted-certificate row takes the same record name as the private-key row, so
			// both can be found under one name.
			if (bAddToTrustedCertTable)
			{
				TrustedCertificateInfo anInfo = new TrustedCertificateInfo();
				anInfo.getCertificateInfoFromRawCert(userCert);
				anInfo.setName(recordName);
				anInfo.setUserName("System");
				anInfo.addToLocalUserDBTable(null);

			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// The exception is rethrown after printing, so callers still see every failure.
			throw ex;
		}
	}
	
	/**
	 * Both passphrases are set only by generateKeyAndStorePassphrases; the getters below return
	 * null until it has run.
	 */
	private String keyPassphrase 	= null;
	private String storePassphrase 	= null;

	/**
	* getKeyPassPhrase - gets the auto-generated key passphrase
	* 
	* @return			the key passphrase
	* 
	**/
	public String getKeyPassPhrase()
	{
		return keyPassphrase;
	}
	
	/**
	* getStorePassPhrase - gets the auto-generated store passphrase
	* 
	* @return			the store passphrase
	* 
	**/
	public String getStorePassPhrase()
	{
		return storePassphrase;
	}		

	/**
	* createCertificate - creates an asymmetric key key pair of the desired size and key type
	* 
	* @param	bAddToTrustedCertTable		if true, add the certificate to the trusted cert table
	* @param 	ssKeyType			key type, RSA or DSA
	* @param	iKeySize				size of key to generate
	* @param 	ssKeyName			name by which the key will be known in the kcapi_private_key table
	* @param 	ssRDN			RDN of the certificate
	* @param  	iSerial			serial number of the certificate
	* @param 	rootPassPhrase		system passphrase
	* 
	* @return true if successful, false otherwise
	* 
	* @see 	generateKeyAndStorePassphrases
	**/
	public static boolean createCertificate(boolean bAddToTrustedCertTable, String ssKeyType, int iKeySize, String ssKeyName, 
		String ssRDN, int iSerial,  String rootPassPhrase)
	{
		return createCertificate(bAddToTrustedCertTable, ssKeyType, iKeySize, ssKeyName, ssRDN, iSerial, rootPassPhrase, null, null);
	}

	/**
	 * Reports failure as a false return value; it never throws. Bad arguments, passphrase
	 * generation failure and any exception from makeKey all give false.
	 */
	public static boolean createCertificate(boolean bAddToTrustedCertTable, String ssKeyType, int iKeySize, String ssKeyName, 
		String ssRDN, int iSerial,  String rootPassPhrase, InetAddress[] hostIPs, String[] hostNames)
	{
		boolean success = false;		
		String ssKeyPass = null;
		String ssStorePass = null;
		byte[] bRootPassphrase = null;
		
		// Key type is compared case-insensitively. For example, ("rsa", 2048) passes, while ("EC",
		// 256) or ("RSA", 20000) print the message and return false without reaching the key
		// store.
		if ((iKeySize > 16384) || 
				((!ssKeyType.equalsIgnoreCase("RSA")) && (!ssKeyType.equalsIgnoreCase("DSA"))))
		{
			System.err.println("Key size must be less than 16384 and key type must be RSA or DSA");
		}
		else
		{
			try
			{
				CreateCert obj = new CreateCert();
				
				// A null root passphrase leaves whatever root passphrase PrivateKeyInfo already
				// holds.
				if (rootPassPhrase != null)
				{
					bRootPassphrase  = rootPassPhrase.getBytes("US-ASCII");
				}	
				// A fresh object is used so that its generated passphrases belong to this call
				// only.
				if (obj.generateKeyAndStorePassphrases())
				{		
					ssKeyPass = obj.getKeyPassPhrase();
					ssStorePass = obj.getStorePassPhrase();
					if (rootPassPhrase != null)
					{
						PrivateKeyInfo.setRootPassphrase(bRootPassphrase); 
					}	
					System.out.print("Generating " +iKeySize+" bit " +ssKeyType+" Cert: "+ssKeyName );		
					obj.makeKey(ssKeyName, ssRDN, ssStorePass, ssKeyPass,  bAddToTrustedCertTable, 
							ssKeyType, iKeySize, iSerial, hostIPs, hostNames);
					// The carriage returns move the cursor back to the start of the line, so the
					// padded "Done" overwrites the progress message on the console.
					System.out.print("\r");
					System.out.print("Done                                                                ");
					System.out.print("\r");							
					success = true;
				}
				else
				{
					System.err.println("Key and store passphrase generation failed");
				}
			}
			catch (Exception e)
			{
				System.err.println("createCertificate exception occurred.");
				e.printStackTrace();
			}
		}		
		return success;
	}

	/**
	 *  generateKeyAndStorePassphrases - generates two 48-byte pass phrases from printable ASCII characters
	 **/
	public boolean generateKeyAndStorePassphrases()
	{
		boolean success = true;
		// Generate 48 char passphrases when autogenerating
		final int  	PASSPHRASELEN = 48;		
		int 		iCounter = 0;
		byte[] 		bStorePassword = null;
		byte[]      bKeyPassword = null;
		SecureRandom	sr = null;
		
		try
		{
			sr = SCIRandom.getRandom();
		}
		catch (Exception e)
		{	
			System.err.println("Exception getting secure random " + e.getMessage());
			success = false;
		}
		if (success)
		{
			byte bTemp[] = new byte[1];
			bStorePassword = new byte[PASSPHRASELEN];
			
			// Each character is drawn by rejection sampling. Java bytes are signed, -128 to 127,
			// and only values 32 to 126 (printable ASCII) are kept, which is 95 of 256 values, so
			// each character takes about 2.7 draws on average. For example, 0xC8 reads as -56 and
			// is redrawn.
			for (iCounter=0; iCounter<PASSPHRASELEN; iCounter++)
			{
				// Resetting to 0 forces at least one draw, because 0 lies outside the accepted
				// range.
				bTemp[0] = 0;
				while ((bTemp[0] < 32) || (bTemp[0] > 126))
				{	
					sr.nextBytes(bTemp);
				}
				bStorePassword[iCounter] = bTemp[0];
			}
			try
			{
				// Each byte is 32 to 126, so the US-ASCII decoding maps every byte to exactly one
				// character, giving 48 characters.
				storePassphrase = new String(bStorePassword, "US-ASCII");
			}
			catch (Exception e)
			{
				System.err.println("Exception converting to US-ASCII " + e.getMessage());
				success = false;
			}

			// Generate Key password
			bKeyPassword = new byte[PASSPHRASELEN];

			for (iCounter=0; iCounter<PASSPHRASELEN; iCounter++)
			{
				bTemp[0] = 0;
				while ((bTemp[0] < 32) || (bTemp[0] > 126))
				{
					sr.nextBytes(bTemp);
				}
				bKeyPassword[iCounter] = bTemp[0];
			}
			try
			{
				keyPassphrase = new String(bKeyPassword, "US-ASCII");
			}
			catch (Exception e)
			{
				System.err.println("Exception converting to US-ASCII " + e.getMessage());
				success = false;
			}
		}
		return success;
	}


	/**
	 * With no arguments it makes a fixed 2048-bit RSA test certificate through createCertificate.
	 * With arguments it takes autogen flag, trust flag, key type, size, name, common name and
	 * serial, followed by optional system, store and key passphrases.
	 */
	public static void main(String[] args) throws IOException
	{
		byte[] 	bRootPassphrase 	= null;		
		byte[] 	bStorePassword 		= null;		
		byte[]	bKeyPassword 		= null;		
		String  ssStorePass 		= null;
		String	ssKeyPass 			= null;
		boolean bAddToTrustedCertTable = false;
		boolean bAutogen               = false;
		String  ssKeyType              = "RSA";
		String  ssKeyName			   = null;
		String	ssRDN 				   = null;
		int		iKeySize			   = 1024;
		int     iSerial				   = 1;
		int     iCounter			   = 0;

		if (args.length == 0)
		{
			new CreateCert();
			// The last argument is used as the system passphrase for this test run.
			if (createCertificate(false, "RSA", 2048, "CreateCertTestKey", "CreateCertTest", 2112, "woodstock"))
			{
				System.out.println("CreateCertTest key successfully created");		
			}
			else
				System.err.println("CreateCertTest key creation failed");		
					
		}
		else
		{
			try
			{
				CreateCert obj = new CreateCert();
				if (args.length < 7)
				{	
					System.out.println("Usage CreateCert true/false true/false RSA/DSA keySize keyName commonName serial [system passphrase] [store passphrase] [key passphrase]");
					CommonUtil.exitForJVMBug(-1);
						
				}
				else if (args.length >= 7)
				{
					// Each check exits when it fails, so later parsing can assume valid flags and
					// key type.
					if ((args[0].compareToIgnoreCase("true") != 0) && (args[0].compareToIgnoreCase("false") != 0))
					{
						System.out.println("First parameter must be \"true\" or \"false\"");				
						CommonUtil.exitForJVMBug(-1);
					}
					if ((args[1].compareToIgnoreCase("true") != 0) && (args[1].compareToIgnoreCase("false") != 0))
					{
						System.out.println("Second parameter must be \"true\" or \"false\"");				
						CommonUtil.exitForJVMBug(-1);
					}
					if ((args[2].compareToIgnoreCase("RSA") != 0) && (args[2].compareToIgnoreCase("DSA") != 0))
					{
						System.out.println("Third parameter must be \"RSA\" or \"DSA\"");				
						CommonUtil.exitForJVMBug(-1);
					}
					if (args[0].compareToIgnoreCase("true") == 0)
					{
						bAutogen = true;
					}

					if (args[1].compareToIgnoreCase("true") == 0)
					{
						bAddToTrustedCertTable = true;	
					}

					ssKeyType  = args[2];
							
					// A non-numeric size or serial throws NumberFormatException, which the outer
					// catch handles.
					iKeySize   = Integer.parseInt(args[3]);
					if (iKeySize > 16384)
					{					
						System.out.println("Key size too large");				
						CommonUtil.exitForJVMBug(-1);
					}			
					ssKeyName  = args[4];				
					ssRDN 	   = args[5];
					
					iSerial 	= Integer.parseInt(args[6]);

					// With exactly seven arguments everything is prompted for, except the store
					// and key passphrases when autogeneration is on.
					if (args.length == 7)
					{
						System.out.print("Enter system passphrase\n");
						System.out.flush();
						bRootPassphrase  = CommonUtil.readPassword().getBytes("US-ASCII");						
						if (!bAutogen)
						{	
							System.out.print("Enter key store passphrase: ");
							System.out.flush();
							ssStorePass = CommonUtil.readPassword();
							System.out.print("Enter key passphrase: ");
							System.out.flush();
							ssKeyPass = CommonUtil.readPassword();
						}
						else
						{
							if (obj.generateKeyAndStorePassphrases())
							{
								ssKeyPass = obj.getKeyPassPhrase();
								ssStorePass = obj.getStorePassPhrase();
							}
							else
								CommonUtil.exitForJVMBug(-1);
						}
						
					}
					else if (args.length == 8)
					{
						// An empty eighth argument means the system passphrase is prompted for
						// rather than taken from the command line.
						if ((args[7] == null) || (args[7].compareTo("") == 0))
						{
							System.out.print("Enter system passphrase\n");
							System.out.flush();
							bRootPassphrase  = CommonUtil.readPassword().getBytes("US-ASCII");
						}
						else
						{	
							bRootPassphrase  = args[7].getBytes("US-ASCII");
						}
						if (!bAutogen)
						{
							System.out.print("Enter key store pass phrase: ");
							System.out.flush();
							ssStorePass = CommonUtil.readPassword();
							System.out.print("Enter key pass phrase: ");
							System.out.flush();
							ssKeyPass = CommonUtil.readPassword();
						}
						else
						{
							if (obj.generateKeyAndStorePassphrases())
							{
								ssKeyPass = obj.getKeyPassPhrase();
								ssStorePass = obj.getStorePassPhrase();
							}
							else
								CommonUtil.exitForJVMBug(-1);
						}					
					}
					else if (args.length == 9)
					{						

						if ((args[7] == null) || (args[7].compareTo("") == 0))
						{
							System.out.print("Enter system passphrase\n");
							System.out.flush();
							bRootPassphrase  = CommonUtil.readPassword().getBytes("US-ASCII");
						}
						else
						{	
							bRootPassphrase  = args[7].getBytes("US-ASCII");
						}
						// With nine arguments the store passphrase always comes from the command
						// line, and autogeneration affects only the key passphrase.
						ssStorePass = args[8];
						if (!bAutogen)
						{
							System.out.print("Enter key pass phrase: ");
							System.out.flush();
							ssKeyPass = CommonUtil.readPassword();
						}
						else
						{	
						
							// Generate 48 char passphrases when autogenerating
							final int  	PASSPHRASELEN 		= 48;		
							SecureRandom	sr = null;

							try
							{
								sr = SCIRandom.getRandom();
							}
							catch (Exception e)
							{	
								System.out.println("Exception getting secure random " + e.getMessage());
								CommonUtil.exitForJVMBug(-1);
							}
							byte bTemp[] = new byte[1];					
							bKeyPassword = new byte[PASSPHRASELEN];
				
							for (iCounter=0; iCounter<PASSPHRASELEN; iCounter++)
							{
								bTemp[0] = 0;
								while ((bTemp[0] < 32) || (bTemp[0] > 126))
								{	
									sr.nextBytes(bTemp);
								}
								bKeyPassword[iCounter] = bTemp[0];
							}
							ssKeyPass = new String(bKeyPassword);					
						}							
					}
					else
					{
						// Ten or more arguments: all three passphrases come from the command line,
						// the autogen flag is ignored and extra arguments are not read.
						if ((args[7] == null) || (args[7].compareTo("") == 0))
						{
							System.out.print("Enter system passphrase\n");
							System.out.flush();
							bRootPassphrase  = CommonUtil.readPassword().getBytes("US-ASCII");
						}
						else
						{	
							bRootPassphrase  = args[7].getBytes("US-ASCII");
						}
						ssStorePass = args[8];
						ssKeyPass = args[9];
					}
				}
					
				// The root passphrase is set before validation, so the validator and the later
				// key-store writes both use the same bytes.
				PrivateKeyInfo.setRootPassphrase(bRootPassphrase);

				/* Validate the System passphrase as early as possible. */
				ValidateSystemPassphrase.setRootPassphrase(bRootPassphrase);
				if (!ValidateSystemPassphrase.validateSystemPassphrase())
       			{
					throw new RuntimeException(	"ValidateSystemPassphrase.validateSystemPassphrase:: "
												+ "Failed to validate the system passphrase. Incorrect "
												+ "Passphrase Entered!"
											);
				}

				System.out.print("Generating " +iKeySize+" bit " +ssKeyType+" Cert: "+ssKeyName );
				System.out.flush();						
				// This path always uses the no-host overload, so certificates made from the
				// command line have no subject alternative names.
				obj.makeKey(ssKeyName, ssRDN, ssStorePass, ssKeyPass,  bAddToTrustedCertTable, ssKeyType, iKeySize, iSerial );
				System.out.print("\r");
				System.out.print("Done                                                                ");
				System.out.print("\r");			
				System.out.flush();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				CommonUtil.exitForJVMBug(255);
			}
			finally
			{
				// The passphrase byte arrays held here are overwritten with spaces once the try
				// block ends, whether it worked or not.
				if (bRootPassphrase != null)
				{
					for (iCounter=0; iCounter<bRootPassphrase.length; iCounter++)
					{
						bRootPassphrase[iCounter] = ' ';
					}
				}					
				if (bStorePassword != null)
				{
					for (iCounter=0; iCounter<bStorePassword.length; iCounter++)
					{
						bStorePassword[iCounter] = ' ';
					}
				}
								
				if (bKeyPassword != null)
				{
					for (iCounter=0; iCounter<bKeyPassword.length; iCounter++)
					{
						bKeyPassword[iCounter] = ' ';
					}
				}
				
			}
		}
		CommonUtil.exitForJVMBug();
	}
}
