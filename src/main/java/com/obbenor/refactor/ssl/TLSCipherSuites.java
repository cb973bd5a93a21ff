/*
 * Holds a list of TLS cipher suite names and hands it out, filtered when FIPS mode is on. The
 * setters fill the list from comma-separated values under the keys AllCipherSuite,
 * StrongCipherSuite or WeakCipherSuite in the "security" properties read from disk, or from the
 * built-in default arrays when the key is missing or blank. getCipherSuites logs each stored name
 * at debug level and then returns the filtered list. getJDKCipherSuites does not use the stored
 * list and reads the JDK's default SSL context instead.
 */
package com.obbenor.refactor.ssl;

import com.obbenor.security.control.Controller;
import com.obbenor.security.ssl.SciSSLUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;

public class TLSCipherSuites {
	public static final String CLASS_NAME = "TLSCipherSuites"; //$NON-NLS-1$
	/**
	 * Null until a setter runs. In that case getCipherSuites returns null outside FIPS mode and an
	 * empty array in FIPS mode.
	 */
	private String [] suites;
	
	public TLSCipherSuites ()
	{
		//No-op
	}
	
	public void setCipherSuites (String [] suites)
	{
		// The caller's array reference is stored as is, not copied.
		this.suites = suites;
	}

	private String [] filterCipherSuites (String [] suitesIn)
	{
		// In FIPS mode only 3DES/AES suites with SHA are kept
		if (Controller.getFIPSMode ())
		{
		      LinkedList list = new LinkedList ();
		      // The null check in the loop condition turns a null input into an empty result
		      // array.
		      for (int i = 0; (suitesIn != null) && i < suitesIn.length; ++i){
		        // A name is kept only if it contains _3DES_ or _AES_ and also _SHA. For example,
		        // SSL_RSA_WITH_AES_128_CBC_SHA is kept, while a name with neither _3DES_ nor _AES_
		        // is dropped even if it contains _SHA.
		        if ((((suitesIn[i].indexOf ("_3DES_") >= 0) ||
		             (suitesIn[i].indexOf ("_AES_") >= 0))) &&
		             (suitesIn[i].indexOf ("_SHA") >= 0)){
		          list.add (suites [i]);
		        }
		      }

		      // Entries are copied into the array in list order, so the input order is kept.
		      String [] newSuite = new String [list.size ()];
		      for (int i = 0; i < list.size (); i++) {
		        newSuite [i] = (String) list.get (i);
		      }
		      return newSuite;
		}

		// Outside FIPS mode the input array is returned unchanged, as the same reference.
		return suitesIn;
	}

	public String [] getCipherSuites ()
	{
	    String METHOD_NAME = ".getCipherSuites()"; //$NON-NLS-1$

		if (suites != null)
		for (int i = 0; i < suites.length; ++i)
		{
	    	// The debug flag is checked first so the message string is only built when debug
	    	// logging is on.
	    	if(LogService.out.debug)LogService.out.logDebug (CLASS_NAME + METHOD_NAME + " returns cipher suite:" + suites [i]); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return filterCipherSuites (suites);
	}

	/**
	 * The cipher suites that the JDK enables by default on its own SSL context.
	 */
	public String [] getJDKCipherSuites ()
	{
		try {
			// If NoSuchAlgorithmException is thrown, it is logged and null is returned.
			return javax.net.ssl.SSLContext.getDefault().getDefaultSSLParameters().getCipherSuites();
		} catch (java.security.NoSuchAlgorithmException e) {
			LogService.out.logError(CLASS_NAME + ".getJDKCipherSuites() " + e);
			return null;
		}
	}

	public void setAllCipherSuites ()
	{
		// A configured AllCipherSuite value takes priority. Otherwise the list falls back to the
		// strong and weak defaults combined by SciSSLUtil.concatenateCiphers.
		String [] ciphers = getAllCipherSuites();
		if(ciphers != null)
			suites = ciphers;
		else
			suites = SciSSLUtil.concatenateCiphers(DefaultStrongCipherSuites, DefaultWeakCipherSuites);
	}
	
	/**
	 * setStrongCipherSuites assigns this array itself to suites, not a copy.
	 */
	public static String[] DefaultStrongCipherSuites = {
		"SSL_RSA_WITH_AES_128_CBC_SHA", //$NON-NLS-1$
		"SSL_RSA_WITH_AES_256_CBC_SHA", //$NON-NLS-1$
		"SSL_RSA_WITH_3DES_EDE_CBC_SHA" //$NON-NLS-1$
		};

	public static String[] DefaultWeakCipherSuites = {
		"SSL_RSA_WITH_AES_128_CBC_SHA", //$NON-NLS-1$
		"SSL_RSA_WITH_AES_256_CBC_SHA", //$NON-NLS-1$
		"SSL_RSA_WITH_3DES_EDE_CBC_SHA" //$NON-NLS-1$
		};

	public void setStrongCipherSuites ()
	{
		// A configured StrongCipherSuite value takes priority over the default array.
		String [] ciphers = getStrongCipherSuites();
		if(ciphers != null)
			suites = ciphers;
		else
			suites = DefaultStrongCipherSuites;
	}

	public void setWeakCipherSuites ()
	{
		String [] ciphers = getWeakCipherSuites();
		if(ciphers != null)
			suites = ciphers;
		else
			suites = DefaultWeakCipherSuites;
	}
	
	public String [] getWeakCipherSuites ()
	{
		return getCipherSuites ("WeakCipherSuite"); //$NON-NLS-1$
	}

	public String [] getStrongCipherSuites ()
	{
		return getCipherSuites ("StrongCipherSuite"); //$NON-NLS-1$
	}

	public String [] getAllCipherSuites ()
	{
		return getCipherSuites ("AllCipherSuite"); //$NON-NLS-1$
	}

	/**
	 * The properties are read from disk again on every call. Null is returned when the properties
	 * are null or the value is missing or blank.
	 */
	public static String [] getCipherSuites (String key)
	{
		Properties prop = Manager.getPropertiesFromDisk("security"); //$NON-NLS-1$
		if(prop != null){
			String ssTemp = prop.getProperty(key);
			if((ssTemp != null) && (ssTemp.trim().length() > 0)){
				// Tokens are not trimmed, so "A, B" yields " B" with a leading space. Empty tokens
				// are skipped, so "A,,B" yields A and B.
				StringTokenizer tok = new StringTokenizer(ssTemp , ","); //$NON-NLS-1$
				LinkedList list = new LinkedList();
				while(tok.hasMoreTokens())
					list.add(tok.nextToken());

				// The list can be empty only when the value is nothing but commas, such as ",,".
				if(list.size() > 0){
					String [] ciphers = new String[list.size()];
					for(int i=0;i<list.size();i++)
						ciphers[i] = (String)list.get(i);
					return ciphers;
				}
			}
		}

		return null;
	}
}
