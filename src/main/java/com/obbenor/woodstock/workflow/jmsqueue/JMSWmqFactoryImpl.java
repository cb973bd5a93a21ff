/*
 * Builds an MQ client-mode JMS ConnectionFactory from the "iwfcqueue" properties. getJMSFactory
 * creates the configured factory class through its no-arg constructor, casts it to
 * MQConnectionFactory, and sets either host and port or a connection name list, then the channel.
 * When SSL is enabled it also sets an SSLSocketFactory and a cipher suite. The socket factory
 * comes from setSslProperties, which initialises an SSLContext with key managers and trust
 * managers loaded from JKS files. The configured cipher spec must be a key in the static mapping
 * table, and the mapped value is the suite that gets set.
 */
package com.obbenor.woodstock.workflow.jmsqueue;

import com.ibm.mq.jms.MQConnectionFactory;
import com.ibm.msg.client.wmq.WMQConstants;
import com.obbenor.woodstock.util.frame.Manager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.jms.ConnectionFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class JMSWmqFactoryImpl implements JMSFactory{

	/**
	 * Shared by all instances; getJMSFactory only ever sets it to true, so once debug output is on
	 * it stays on for the rest of the process.
	 */
	public static boolean debug = false;
	/**
	 * Maps the CipherSpec name read from jms.cipherSpec to the cipher-suite name passed to
	 * setSSLCipherSuite; getJMSFactory rejects any spec that is not a key here.
	 */
	private static Map<String,String> cipherSpecToSuiteMapping = new HashMap<>();
	static{
		cipherSpecToSuiteMapping.put("TLS_RSA_WITH_AES_128_CBC_SHA","SSL_RSA_WITH_AES_128_CBC_SHA"); 
		cipherSpecToSuiteMapping.put("TLS_RSA_WITH_AES_256_CBC_SHA","SSL_RSA_WITH_AES_256_CBC_SHA");
		cipherSpecToSuiteMapping.put("TLS_RSA_WITH_3DES_EDE_CBC_SHA","SSL_RSA_WITH_3DES_EDE_CBC_SHA");
		cipherSpecToSuiteMapping.put("ECDHE_RSA_AES_128_CBC_SHA256","SSL_ECDHE_RSA_WITH_AES_128_CBC_SHA256");
		
		cipherSpecToSuiteMapping.put("ECDHE_RSA_AES_256_CBC_SHA384","SSL_ECDHE_RSA_WITH_AES_256_CBC_SHA384");
		
		cipherSpecToSuiteMapping.put("ECDHE_RSA_AES_128_GCM_SHA256","SSL_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
		
		cipherSpecToSuiteMapping.put("ECDHE_RSA_AES_256_GCM_SHA384","SSL_ECDHE_RSA_WITH_AES_256_GCM_SHA384");
		cipherSpecToSuiteMapping.put("TLS_RSA_WITH_AES_128_CBC_SHA256","SSL_RSA_WITH_AES_128_CBC_SHA256");
		
		cipherSpecToSuiteMapping.put("TLS_RSA_WITH_AES_256_CBC_SHA256","SSL_RSA_WITH_AES_256_CBC_SHA256");
		cipherSpecToSuiteMapping.put("TLS_RSA_WITH_AES_128_GCM_SHA256","SSL_RSA_WITH_AES_128_GCM_SHA256");
		
		cipherSpecToSuiteMapping.put("TLS_RSA_WITH_AES_256_GCM_SHA384","SSL_RSA_WITH_AES_256_GCM_SHA384");
		cipherSpecToSuiteMapping.put("ECDHE_RSA_NULL_SHA256","SSL_ECDHE_RSA_WITH_NULL_SHA");
		cipherSpecToSuiteMapping.put("TLS_RSA_WITH_NULL_SHA256","SSL_RSA_WITH_NULL_SHA256");
	}
	
	@Override
	public ConnectionFactory getJMSFactory() throws Exception {
		
		SSLSocketFactory sslSocketFactory = null;
		 ConnectionFactory factory = null;
		 String cipherSuite = null;
		 String cipherSpec = Manager.getProperty("iwfcqueue", "jms.cipherSpec");
		  String deb = Manager.getProperty("iwfcqueue", "debug");
		 
		 if(deb!=null && deb.equalsIgnoreCase("true")) {
			 debug=true;
		 }
		 
		 // The class named by jms.connectionFactory.impl needs a public no-arg constructor and
		 // must be an MQConnectionFactory, or the reflective call or one of the casts below
		 // throws.
		 Class loadFactoryClass = Class.forName(Manager.getProperty("iwfcqueue", "jms.connectionFactory.impl"));
		
		 Constructor cons = loadFactoryClass.getConstructor();
		 
		 factory = (ConnectionFactory) cons.newInstance();
		 
		 // 1 selects the client transport
		 ((MQConnectionFactory)factory).setTransportType(WMQConstants.WMQ_CM_CLIENT);
		 
		 String hostName = Manager.getProperty("iwfcqueue", "jms.host");
		 // Host and port win: the name list is used only when the host is null, empty or still the
		 // literal placeholder "&JMS_HOST;". If neither is usable, neither is set and the factory
		 // keeps its defaults.
		 String connectionNameList = Manager.getProperty("iwfcqueue", "jms.connectionNameList");
		 
		 //Use host and port if present, otherwise the connectionNameList if present.
		 if(hostName!=null && hostName.length()>0 && !"&JMS_HOST;".equalsIgnoreCase(hostName)){
			 ((MQConnectionFactory)factory).setHostName(hostName);
			 // Integer.valueOf throws NumberFormatException if the port is missing or not numeric,
			 // so a configured host needs a valid port.
			 String port = Manager.getProperty("iwfcqueue", "jms.port");
			 ((MQConnectionFactory)factory).setPort(Integer.valueOf(port));
		 }else if(connectionNameList!=null && connectionNameList.length() > 0 && !"&JMS_CONNECTION_NAME_LIST;".equalsIgnoreCase(connectionNameList)){
			 ((MQConnectionFactory)factory).setConnectionNameList(connectionNameList);
		 }
		 
		 // Like the host, the channel is skipped when it is empty or still holds its unreplaced
		 // placeholder.
		 String channel = Manager.getProperty("iwfcqueue", "jms.channel");
		 if(channel!=null && channel.length() > 0 && !"&JMS_CHANNEL;".equalsIgnoreCase(channel)){
			 ((MQConnectionFactory)factory).setChannel(channel);
		 }
		 // Only a case-insensitive "true" enables SSL; any other value leaves the connection plain
		 // and the cipher spec is never checked.
		 String useSSL = Manager.getProperty("iwfcqueue", "jms.enableSSL");
		 if(useSSL!=null && "true".equalsIgnoreCase(useSSL)) {
			// The socket factory is built before the cipher spec is validated, so a missing trust
			// store path fails before a missing cipher spec does.
			sslSocketFactory = setSslProperties();
		 	((MQConnectionFactory)factory).setSSLSocketFactory(sslSocketFactory);
	
			// A null or blank cipher spec raises IllegalArgumentException, so SSL cannot be
			// enabled without one.
			if (isEmpty(cipherSpec)) {
				throw new IllegalArgumentException("CipherSpec is missing, please provide CipherSpec" + cipherSpec);
			} else {
				// The lookup is exact and case-sensitive: "TLS_RSA_WITH_AES_128_CBC_SHA" gives
				// "SSL_RSA_WITH_AES_128_CBC_SHA", but the same name in lower case finds nothing
				// and reaches the exception below.
				if (cipherSpecToSuiteMapping.containsKey(cipherSpec)) {
					cipherSuite = cipherSpecToSuiteMapping.get(cipherSpec);
					
				} 
				
				// Printed whether or not debug is on; for an unknown spec the right-hand side is
				// null.
				System.out.println(cipherSpec + "=" + cipherSuite);
				
				if (cipherSuite == null) {
					cipherSuite = cipherSpec;
					throw new IllegalArgumentException("Provided Cipher " + cipherSuite + " is not in the supported list");
				}
				
			}
			((MQConnectionFactory)factory).setSSLCipherSuite(cipherSuite);
		 }	
		 // Rereads the raw properties rather than the values used above, so unreplaced
		 // placeholders show up as they are.
		 if(debug) {
			 System.out.println("IBMMQ Connection Info : "+Manager.getProperty("iwfcqueue", "jms.connectionFactory.impl")+","
                 	+ "IBMMQ jms host and port: "+Manager.getProperty("iwfcqueue", "jms.connectionNameList")+","
                 	+ "IBMMQ jms channel: "+Manager.getProperty("iwfcqueue", "jms.channel")+","
                 	+ "IBMMQ jms cipherSuite: "+Manager.getProperty("iwfcqueue", "jms.cipherSpec")+","
                 	+ "IBMMQ jms SSL: "+Manager.getProperty("iwfcqueue", "jms.enableSSL"));	 	 
		 }

		 // Only configures the factory; no connection is opened here.
		 return factory;
	}
	
	@Override
	public SSLSocketFactory setSslProperties() throws Exception{
		
		// The protocol name in jms.protocol goes straight to SSLContext.getInstance, and an
		// unknown name throws NoSuchAlgorithmException.
		SSLContext sslContext = SSLContext.getInstance(Manager.getProperty("iwfcqueue", "jms.protocol"));
	    // Key managers are loaded before trust managers. A null key manager array lets the context
	    // fall back to its defaults, and the null random source selects the default SecureRandom.
	    sslContext.init(getKeyManagers(), getTrustManagers(), null);
	    
	    if(debug){
	    	
	    	System.out.println("Setting SSL for IBMMQ");
	    	System.out.println("Keystore Path : "+Manager.getProperty("iwfcqueue", "jms.keyStorePath"));
	    	System.out.println("TrustStore Path : "+Manager.getProperty("iwfcqueue", "jms.trustStorePath"));
	    	System.out.println("Protocol to use for: "+Manager.getProperty("iwfcqueue", "jms.protocol"));
		}

	
		// Each call builds a new context, so the key store and trust store files are read again
		// every time.
		return sslContext.getSocketFactory();
		
	}
	
	/**
	 * A trust store path is required: a blank path raises IllegalArgumentException instead of
	 * falling back to default trust.
	 */
	private TrustManager[] getTrustManagers() throws NoSuchAlgorithmException, KeyStoreException, CertificateException {
		
		String trustStorePath = Manager.getProperty("iwfcqueue", "jms.trustStorePath");
	    String trustStorePassword = Manager.getProperty("iwfcqueue", "jms.trustStorePassword");
	
	    TrustManager[] tms = null;
	    FileInputStream inputStream = null;
	    
	    if (!isEmpty(trustStorePath)) {
	    	
	    	try {
	    		KeyStore ts = KeyStore.getInstance("JKS");
	    		inputStream = new FileInputStream(trustStorePath);
	    		// With a null password the JKS store is loaded without its integrity check.
	    		ts.load(inputStream, trustStorePassword == null ? null : trustStorePassword.toCharArray());
	    		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	    		tmf.init(ts);
	    		tms = tmf.getTrustManagers();

	    	} catch (FileNotFoundException fe) {
	    		System.err.println("Unable to find input TrustStore certificate file: "+ trustStorePath);
	    		fe.printStackTrace(System.err);
	    		// The checked IOException is wrapped in IllegalStateException because this
	    		// method's throws clause does not include IOException.
	    		throw new IllegalStateException("Unable to find input TrustStore certificate file: "+ trustStorePath, fe);

	    	} catch (IOException ie) {
	    		System.err.println("IOException while loading TrustStore certificate file: "+ trustStorePath);
	    		ie.printStackTrace(System.err);
	    		throw new IllegalStateException("IOException while loading TrustStore certificate file: "+ trustStorePath, ie);
	    	} finally {
	    		// The stream is closed on both success and failure; a failed close is only logged
	    		// and does not hide the original result.
	    		if (inputStream != null) {
	    			try {
	    				inputStream.close();
	    			} catch (IOException ie) {
	    				System.err.println("IOException while closing TrustStore certificate file "+ trustStorePath);
	    		}
	    		}
	    	}
	    
	    } else {
	      throw new IllegalArgumentException("Please provide TrustStore Path");
	    }
	    return tms;
	}
	
	/**
	 * The key store is optional: a blank path returns null, so no client key material is offered
	 * during the handshake.
	 */
	private KeyManager[] getKeyManagers() throws NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException, UnrecoverableKeyException {
	
		String keyStorePath = Manager.getProperty("iwfcqueue", "jms.keyStorePath");
	    String keyStorePasswordChar = Manager.getProperty("iwfcqueue", "jms.keyStorePassword");
	    KeyManager[] kms  = null;
	    FileInputStream inputStream = null;
	    
	    if (!isEmpty(keyStorePath)) {
	    	try {
	    		KeyStore ks = KeyStore.getInstance("JKS");
	    		inputStream = new FileInputStream(keyStorePath);
	    		
	    		// One password both opens the store and recovers the private keys in kmf.init, so
	    		// the store and key passwords must match.
	    		ks.load(inputStream, keyStorePasswordChar.toCharArray());
	    		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
	    		
	    		kmf.init(ks, keyStorePasswordChar.toCharArray());
	    	    kms = kmf.getKeyManagers();

	    	} catch (FileNotFoundException fe) {
	    		System.err.println("Unable to find KeyStore certificate file: "+ keyStorePath);
	    		fe.printStackTrace(System.err);
	    		// Rethrown unchanged because, unlike the trust store method, this method declares
	    		// IOException.
	    		throw fe;

    		} catch (IOException ie) {
    			System.err.println("IOException while loading KeyStore certificate file:  "+ keyStorePath);
    			ie.printStackTrace(System.err);
    			throw ie;
    		} finally {
    			if (inputStream != null) {
    				try {
    					inputStream.close();
    					} catch (IOException ie) {
    						System.err.println("Caught IOException closing KeyStore certificate file "+ keyStorePath);
    					}
    			}
    		}    
	     }
	
	    return kms;
	}
	
	/**
	 * Whitespace-only values count as empty; for example "  " trims to "" and returns true.
	 */
	private boolean isEmpty(String config) {
		return (config == null || "".equals(config.trim()));
	}
}
