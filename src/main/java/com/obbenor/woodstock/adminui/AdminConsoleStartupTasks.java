/*
 * Performs admin console start-up work when run: it removes leftover files from the exports folder
 * under the configured UI temp directory, then, when client or server certificate names are
 * configured, builds an in-memory trust store and installs it as the JVM-wide default socket
 * factory for HttpsURLConnection. The trust store is filled from named key entries resolved by
 * getCertificateChain plus the CA certificates listed by CACertificateInfo. Both steps share one
 * try block, so a failure during cleanup skips the HTTPS setup entirely.
 */
package com.obbenor.woodstock.adminui;

import com.obbenor.security.kcapi.CACertificateInfo;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.nist.SCISecurityMode;
import com.obbenor.woodstock.noapp.NoAppServer;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.File;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class carries out specific activities during AdminUI start-up
 * - Removes left over export objects from previous runs
 * - Installs a default HTTPS socket factory trusting the configured certificates
 */

public class AdminConsoleStartupTasks implements Runnable {

	/**
	 * Name of the manager property holding a comma-separated list of key entry names whose first
	 * certificates are trusted for outbound HTTPS.
	 */
	public static final String HTTPS_CLIENT_CERTS = "HTTPS_CLIENT_CERTS";
	
	@Override
	public void run() {
		
		try {
			Properties ui_props = Manager.getProperties("ui");
			String uiTempDir = ui_props.getProperty("ui.tempdir");
			
			// Export files live in the fixed "exports" subfolder of the ui.tempdir property.
			File f = new File(uiTempDir + File.separator + "exports");
			
			if (f != null && f.exists()) {
				File[] expFiles = f.listFiles();
				for (int i = 0; i < expFiles.length; i++) {
					// Only plain files are removed; File.delete on a folder that still holds a
					// subfolder returns false, so the folder then stays.
					if (expFiles[i].isFile()) {
						expFiles[i].delete();
					}
				}
				
				//Now delete the directory
				f.delete();
			}
			
			//Get the list of keystore certs to load
			String httpsClientCerts = Manager.getProperty(HTTPS_CLIENT_CERTS);
			
			String noappSslCert = Manager.getProperty("sslCert");
			
			// With neither property set, the JVM's default HTTPS socket factory is left untouched
			// and no CA certificates are loaded.
			if (httpsClientCerts != null || noappSslCert != null) {
				
				// Create an empty KeyStore object
				KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
				// Initialize it as an empty keystore
				ks.load(null, null);
				
				X509Certificate[] certs = null;
				
				if (httpsClientCerts != null) {
					// StringTokenizer skips empty tokens but keeps spaces, so "certA, certB" looks
					// up "certA" and " certB"; each entry found adds its first certificate under
					// an alias such as sslTrustedCert:certA.
					StringTokenizer st = new StringTokenizer(httpsClientCerts, ",");
					String certName = null;
					while (st.hasMoreTokens()) {
						certName = st.nextToken();
						certs = getCertificateChain(certName);
						if (certs != null) {
							ks.setCertificateEntry("sslTrustedCert:"+certName, certs[0]);
						}
					}
				}
				
				if (noappSslCert != null) {
					certs = getCertificateChain(noappSslCert);
					if (certs != null) {
						ks.setCertificateEntry("NoAppSslCert", certs[0]);
					}
				}
				
				LinkedList<CACertificateInfo> list = CACertificateInfo.getCertificateInfos();
		    	Iterator<CACertificateInfo> iterator = list.iterator();
		    	while (iterator.hasNext()) {
		    		CACertificateInfo caInfo = iterator.next();
		    		try {
		    			// A failing CA entry is logged and skipped, so one bad certificate does
		    			// not stop the remaining ones from loading.
		    			ks.setCertificateEntry(caInfo.getName(),caInfo.getRawCertificate());
		    		}
					catch (Exception ex) {
						LogService.out.logException("Failed to insert " + caInfo.getName() +" keystore", ex);
					}
		    	}
				
		    	String provider = NoAppServer.getJSSEProvider();
		    	String protocol = NoAppServer.getJSSEProtocol();
		    	// Under NIST strict mode any configured protocol whose name contains SSL is
		    	// replaced with TLSv1.2; a name without SSL is kept as configured.
		    	if (SCISecurityMode.isNistStrict() && protocol.contains("SSL")) {
					protocol = "TLSv1.2";
				}
				// Creating an SSL context with the previous keystore
				SSLContext context = provider == null ? SSLContext.getInstance(protocol) : SSLContext.getInstance(protocol, provider);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// Initialising the factory with the built keystore means only the entries added
				// above are trusted, not the JVM's default CA set.
				tmf.init(ks);
				X509TrustManager defaultTrustManager = (X509TrustManager)tmf.getTrustManagers()[0];
				
				// No key managers are given, so connections using this context present no client
				// certificate; a null SecureRandom selects the default source.
				context.init(null,new TrustManager[]{defaultTrustManager},null);
				SSLSocketFactory factory = context.getSocketFactory();
				// This becomes the default for every HttpsURLConnection created afterwards in the
				// JVM that does not set its own factory.
				HttpsURLConnection.setDefaultSSLSocketFactory(factory);
			}	
		} catch (Exception e) {
			LogService.out.logException("Failed to complete AdminUI startup tasks", e);
		}
	}	
	
	/**
	 * Resolves a key entry by name and returns its certificates as X509 certificates, or null when
	 * no entry has that name; a non-X509 certificate throws ClassCastException, which the catch in
	 * run logs.
	 */
	private X509Certificate[] getCertificateChain(String alias) {
		X509Certificate[] x509Certificates = null;
		PrivateKeyInfo pki = PrivateKeyInfo.getInstanceByName(null, alias);
		if (pki != null) {
		    Certificate certificates[] = pki.getCertificates();
		    x509Certificates = new X509Certificate[certificates.length];
		    for (int i = 0 ; i < certificates.length; i++) {
		    	x509Certificates[i] = (X509Certificate)certificates[i];
		    }
		}
		return x509Certificates;
	}	
}
