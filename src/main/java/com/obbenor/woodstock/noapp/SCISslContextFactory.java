/*
 * Builds a Jetty SSL context factory whose key store, key managers, trust managers and cipher list
 * can come from the security configuration instead of key-store files. Each constructor chooses
 * where the TLS version comes from and then calls initSCISslContextFactory. That method records
 * the certificate name and optional trust map, applies the cipher strength, builds a key store
 * from the named PrivateKeyInfo and selects the "SCIX509" key manager algorithm. The JSSE provider
 * and protocol are set last. Jetty later calls the overridden load and get methods, which read the
 * certName and trustCertMap fields set during init.
 */
package com.obbenor.woodstock.noapp;

import com.certicom.tls.provider.ProviderManager;
import com.certicom.tls.provider.ProviderManagerException;
import com.certicom.tls.provider.ProviderPolicy;
import com.obbenor.security.control.Controller;
import com.obbenor.security.jsseimpl.SCIX509KeyManagerImpl;
import com.obbenor.security.jsseimpl.SCIX509TrustManager;
import com.obbenor.security.jsseimpl.spi.SCIManagerFactoryParametersImpl;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.nist.SCISecurityMode;
import com.obbenor.refactor.ssl.TLSCipherSuites;
import com.obbenor.security.ssl.TLSVersions;
import com.obbenor.woodstock.ldr.DynamicClassLoader;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.security.KeyStore;
import java.security.KeyStore.ProtectionParameter;
import java.security.KeyStore.TrustedCertificateEntry;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;

import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class SCISslContextFactory extends SslContextFactory{

    /**
     * Maps each alias to a trusted certificate. When it is null or empty, loadTrustStore defers to
     * Jetty, and getTrustManagers returns SCIX509_CERTS under the SCIX509 algorithm.
     */
    private Map<String, TrustedCertificateEntry> trustCertMap = null;
    
    private TLSCipherSuites tlsCipherSuites = new TLSCipherSuites();
    
    private static String LOGID = "SecurityLogger";
    
    public static Logger LOG = LogService.getLogger(LOGID);;
    
    private static final String CLASS_NAME = "SCISslContextFactory" ;
    
    /**
     * Used to look up PrivateKeyInfo and passed to the key manager factory parameters. A non-null
     * value makes loadKeyStore ignore any resource.
     */
    private String certName = null;
    
    private String keyStorePass = "password";
    
    /**
     * A single static array, so every factory on the SCIX509 path without a trust map hands out
     * the same trust manager instance.
     */
    public static final TrustManager[] SCIX509_CERTS = new TrustManager[] { new SCIX509TrustManager() };
    
    /**
     * Set as the key manager algorithm during init. getKeyManagers and getTrustManagers compare
     * against it ignoring case to decide whether to take the custom path.
     */
    public static final String SSL_KEY_MANAGER_FACTORY_ALG 	= "SCIX509";

    private final TLSVersions tlsVersions;
    
	private static final String JSSE_PROVIDER				= "jsseProvider";
	
	private static final String JSSE_PROTOCOL				= "jsseProtocol";
	
	/**
	 * Read once when the class loads. The first two constructors pass it to TLSVersions, and the
	 * third uses getHelloProtocol instead.
	 */
	private static final String jsseProtocol = Manager.getProperty(JSSE_PROTOCOL);
	
	private static final String SSL_HELLO_PROTOCOL           = "SSLHelloProtocol";

	private static final String SSL_HELLO_PROTOCOL_NIST_STRICT = "SSLHelloProtocolForNISTStrict";
    
	private static final String SSL_HELLO_PROTOCOL_FIPS      = "SSLHelloProtocolForFIPS";
    
    public SCISslContextFactory(String certName) throws Exception{
    	// Passes false as Jetty's trust-all flag, so certificates are not trusted blindly by
    	// default.
    	super(false);
    	tlsVersions = new TLSVersions(jsseProtocol);
    	initSCISslContextFactory(null , null, certName);	
    	setJsseProviderInformation(this);
    }
    
	public SCISslContextFactory(boolean trustAll, String certName) throws Exception{
		super(trustAll);
		tlsVersions = new TLSVersions(jsseProtocol);
		initSCISslContextFactory(null , null, certName);
		setJsseProviderInformation(this);
	}
	
	public SCISslContextFactory(Map<String, TrustedCertificateEntry> trustCertMap,
			String cipherStrength, String certName) throws Exception {		
		super(false);
		// Takes the version list from the hello-protocol property chosen by FIPS or NIST mode, not
		// from the jsseProtocol property.
		tlsVersions = new TLSVersions(getHelloProtocol());
		initSCISslContextFactory(trustCertMap, cipherStrength, certName);		
		setJsseProviderInformation(this);

	}

    /**
     * The fields are assigned before loadKeyStore runs because loadKeyStore reads certName. A null
     * cipherStrength leaves Jetty's cipher defaults untouched.
     */
    public void initSCISslContextFactory(Map<String, TrustedCertificateEntry> trustCertMap, 
			String cipherStrength, String certName) throws Exception {

		this.certName = certName;
		this.trustCertMap = trustCertMap;
		if (cipherStrength != null ) setCipherSuits(cipherStrength);
		
		// Loads only when no key store is set yet. Passing null forces the PrivateKeyInfo path,
		// which may return null when no entry is found under certName.
		if(getKeyStore() == null) {
			setKeyStore(loadKeyStore(null));
		}
		
		setKeyManagerFactoryAlgorithm(SSL_KEY_MANAGER_FACTORY_ALG);

	}
    
	/**
	 * FIPS is checked first, so it wins even when NIST strict is also on. A missing property
	 * yields null, which goes straight to TLSVersions.
	 */
	private String getHelloProtocol() {
		// Get a property object containing the contents of the property file
		Properties properties = Manager.getProperties("security");
        String helloProtocol = null;
        
        if (Controller.getFIPSMode()) {
			helloProtocol = properties.getProperty(SSL_HELLO_PROTOCOL_FIPS);
			if (LOG.debug) LOG.logDebug("FIPS Mode enabled. helloProtocol read from security properties -> " + helloProtocol);
		} else if (SCISecurityMode.isNistStrict()){
			helloProtocol = properties.getProperty(SSL_HELLO_PROTOCOL_NIST_STRICT);
			if (LOG.debug) LOG.logDebug("NIST Strict Mode enabled. helloProtocol read from security properties -> " + helloProtocol);
		}else {
			helloProtocol = properties.getProperty(SSL_HELLO_PROTOCOL);
			if (LOG.debug) LOG.logDebug("helloProtocol read from security properties -> " + helloProtocol);
		}
        
        return helloProtocol;
	}

	@Override
	public KeyStore loadKeyStore(Resource resource) throws Exception {
    	// Jetty's file-based loading is used only when a resource is given and no certificate name
    	// is set. Otherwise the named PrivateKeyInfo is used, and the method returns null if that
    	// lookup finds nothing.
    	if(resource!=null && certName==null) {
    		return super.loadKeyStore(resource);
    	} else {
        	PrivateKeyInfo pki = PrivateKeyInfo.getInstanceByName(null, certName);
        	if(pki!=null) {
        		// The store and key passwords are copied into Jetty so it can unlock the in-memory
        		// store built below.
        		setKeyStorePassword(String.valueOf(pki.getStorePass()));
        		setKeyManagerPassword(String.valueOf(pki.getKeyPass()));
        		return getKeyStore(certName, pki);
        	}
        	
    	}
    	return null;
    }
    
    @Override
    public KeyManager[] getKeyManagers(KeyStore keyStore) throws Exception{
  	    KeyManager[] managers = null;
        // On the SCIX509 path, the keyStore argument is ignored. The factory is initialised from
        // parameters carrying certName and the key manager class loaded through
        // DynamicClassLoader.
        if(SSL_KEY_MANAGER_FACTORY_ALG.equalsIgnoreCase(getKeyManagerFactoryAlgorithm())) {
    		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(getKeyManagerFactoryAlgorithm());
            SCIManagerFactoryParametersImpl sslParms = new SCIManagerFactoryParametersImpl();
            sslParms.sslKeyCertName = this.certName;
            sslParms.sciKeyManagerClass = DynamicClassLoader.getLoader().loadClass(SCIX509KeyManagerImpl.class.getName());
            keyManagerFactory.init(sslParms);
            
	        managers = keyManagerFactory.getKeyManagers();
		    if (LOG.debug) LOG.logDebug("managers={} for {}" + managers + this);
		    return managers;
        }else{
        	return super.getKeyManagers(keyStore);
        }	    
	}

    @Override
    public TrustManager[] getTrustManagers(KeyStore trustStore, 
    		Collection<? extends CRL> crls) throws Exception{
        if(SSL_KEY_MANAGER_FACTORY_ALG.equalsIgnoreCase(getKeyManagerFactoryAlgorithm())) {
        	// With no trust map, the trustStore and crls arguments are ignored and the shared
        	// SCIX509 trust manager is returned.
        	if(trustCertMap==null || trustCertMap.isEmpty()) {
	    		return SCIX509_CERTS;
        	} else {
        		return super.getTrustManagers(trustStore, crls);
        	}
        }else{
        	return super.getTrustManagers(trustStore, crls);    		
        }
    }

    @Override
    public KeyStore loadTrustStore(Resource resource) throws Exception {
        if(trustCertMap!=null && !trustCertMap.isEmpty()) {
        	// Builds an in-memory store of the platform default type. Calling load(null, null)
        	// initialises it empty, which is required before setEntry.
        	KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
			Iterator<String> itr = trustCertMap.keySet().iterator();
			while (itr.hasNext()) {
				String token = itr.next();
				TrustedCertificateEntry cert = trustCertMap.get(token);
				// Each map key becomes an alias. Trusted certificate entries need no password,
				// hence the null protection.
				ks.setEntry(token, cert, null);
			}
			setTrustStore(ks);
        	return ks;
        } else {
        	return super.loadTrustStore(resource);
        }
    }

    /**
     * Unless NIST mode is off, a null or empty strength becomes "Strong" and any other value
     * throws. For example, "weak" under NIST throws an exception. With NIST off, an unmatched
     * value such as "medium" selects nothing new, but setIncludeCipherSuites is still called with
     * whatever tlsCipherSuites currently holds.
     */
    private void setCipherSuits(String  cipherStrength) throws Exception {
        if(LOG.debug) LOG.logDebug(CLASS_NAME+".setupForSSLConfig() - Use SSL is required. Setting up the configuration ... ");
        
        if(!SCISecurityMode.isNistOff() ) {
			// Only strong cipher suites are allowed unless NIST mode is off.
			if(cipherStrength==null || cipherStrength.isEmpty()) cipherStrength = "Strong";
			
			if(!"Strong".equalsIgnoreCase(cipherStrength)) {
				String errMsg = CLASS_NAME+"setupForSSLConfig() - Cipher strengh should be strong not " + cipherStrength;
				LOG.logError(errMsg);
				throw new Exception(errMsg);
			}
		}
    	if (cipherStrength.equalsIgnoreCase("strong")) {
    		this.tlsCipherSuites.setStrongCipherSuites();
    	} else if (cipherStrength.equalsIgnoreCase("all")) {
    		this.tlsCipherSuites.setAllCipherSuites();
    	} else if (cipherStrength.equalsIgnoreCase("weak")) {
    		this.tlsCipherSuites.setWeakCipherSuites();
    	}
    	
        setIncludeCipherSuites(tlsCipherSuites.getCipherSuites());

    }

    /**
     * Creates an empty store of the type PrivateKeyInfo reports and puts one private key entry,
     * with its certificate chain, under aliasName, protected by the key password.
     */
    private KeyStore getKeyStore(String aliasName, PrivateKeyInfo pki) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(pki.getKeyStoreType());
		char[] storePass = pki.getStorePass();
		char[] keyPass  = pki.getKeyPass();
		
		keyStore.load(null, storePass);

		PrivateKey myPrivateKey = pki.getPrivateKey();
		Certificate[] certs     = pki.getCertificates();
		
		ProtectionParameter protParam = new KeyStore.PasswordProtection(keyPass);
		KeyStore.PrivateKeyEntry pkEntry = new KeyStore.PrivateKeyEntry(myPrivateKey, certs);

		keyStore.setEntry(aliasName, pkEntry, protParam);
		
		return keyStore;
	}

	/**
	 * When NIST mode is not off, the suite argument is ignored. The strong list, or the default
	 * strong list if that is null, is intersected with the NIST-compliant list, keeping the strong
	 * list's order. For example, strong {A,B,C} and compliant {C,A} give {A,C}. With NIST off,
	 * suite chooses the list, and an unrecognised name returns null.
	 */
	public String[] getCipherSuites(String suite) {
		String[] cipherSuites = null;
		
		if(!SCISecurityMode.isNistOff()){
			cipherSuites = this.tlsCipherSuites.getStrongCipherSuites();
			if(cipherSuites==null) cipherSuites = TLSCipherSuites.DefaultStrongCipherSuites;
			
            // Keep only the strong cipher suites that are NIST compliant.
	        String[] nistCompliantCiphers = TLSCipherSuites.getCipherSuites("NISTCompliantCipherSuite");       
	        
	        LinkedList list = new LinkedList();
	        
	        for(int i=0; i<cipherSuites.length; i++) {
	            for(int j=0; j< nistCompliantCiphers.length; j++) {
	                if(cipherSuites[i].equalsIgnoreCase(nistCompliantCiphers[j])) {
	                    list.add(cipherSuites[i]);
	                }
	            }
	        }
	        
	        cipherSuites = new String[list.size()];
	        for(int i=0; i<list.size(); i++ ) {
	            cipherSuites[i] = (String)list.get(i);
	        }
		} else{
			if("strong".equalsIgnoreCase(suite)) cipherSuites = this.tlsCipherSuites.getStrongCipherSuites();
			else if("all".equalsIgnoreCase(suite)) cipherSuites = this.tlsCipherSuites.getAllCipherSuites();
			else if("weak".equalsIgnoreCase(suite)) cipherSuites = this.tlsCipherSuites.getWeakCipherSuites();	
			else if("jdk".equalsIgnoreCase(suite)) cipherSuites = this.tlsCipherSuites.getJDKCipherSuites();
		}
		
    	return cipherSuites;
	}
	
	private void setJsseProviderInformation(SslContextFactory connFactory) {
		
		// The provider comes from a Manager property. When it is absent, Jetty's provider setting
		// is left unchanged.
		String jsseProvider = getJSSEProvider();

		if (jsseProvider != null) {
			
			if("CerticomJSSE".equalsIgnoreCase(jsseProvider) ){
				// set the global TLS policy from the Security Properties file
				String tlsPolicy = Controller.getSecurityKeyValue("TLSProviderPolicy");
				if (tlsPolicy != null)
				{
					try
					{
						// A rejected policy is logged and stops setup; the provider is not set.
						ProviderManager.getGlobalInstance().setProviderPolicy(new ProviderPolicy(tlsPolicy));
					}
					catch (ProviderManagerException e)
					{
						LOG.logError("Error in setting provider policy: " + e);
						// The exception escapes through the constructor, so no factory is created
						// when the policy is rejected.
						throw new IllegalStateException("Error in setting provider policy", e);
					}
				}
			}
			   
			connFactory.setProvider(jsseProvider);
		}
		
		// The protocol is applied whether or not a provider was configured.
		String jsseProtocol = getJSSEProtocol();

		if (jsseProtocol != null)
		{
			connFactory.setProtocol(jsseProtocol);
		}

	}
	
	
	private String getJSSEProtocol() {
		String jsseProtocol = tlsVersions.getTLSAlias();
		// NIST strict mode overrides whatever alias TLSVersions produced, always forcing TLSv1.2.
		if (SCISecurityMode.isNistStrict()){
			jsseProtocol = "TLSv1.2";
		}
		
		return jsseProtocol;
		
	}
	
	private String getJSSEProvider() {
		return Manager.getProperty(JSSE_PROVIDER);
		
	}
	
}
