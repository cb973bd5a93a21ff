/*
 * A JUnit test-case base that carries a Properties bag of results, an XML definition node and a
 * package name alongside the test. The report methods write name/value pairs into that bag,
 * creating it on first use. waitForFile polls a path until it exists and its length stops
 * changing, and fails the test otherwise. genCert builds and signs a certificate, then stores it
 * as CA or trusted certificate info, depending on isCA.
 */
package com.obbenor.test;

import com.ibm.security.x509.X500Name;
import com.obbenor.security.kcapi.CACertificateInfo;
import com.obbenor.security.kcapi.CertificateInfoBase;
import com.obbenor.security.kcapi.TrustedCertificateInfo;
import com.obbenor.security.provider.SCICertificate;

import java.io.File;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.w3c.dom.Node;

public class BaseTestCase extends TestCase implements
        SITest {
    
    private String packageName = null;
    protected Properties properties = null;
    protected Node definitionNode  = null;
    /**
     * Also the upper bound on the poll interval in waitForFile; both defaults are static and
     * non-final.
     */
    protected static long   DEF_CHECKWAIT      = 1000;
    protected String filename     = null;
    protected String filename2    = null;
    protected static long DEF_MAXWAIT        = 60000;
    protected long maxWait     = DEF_MAXWAIT;
    protected long checkWait   = DEF_CHECKWAIT;
    public BaseTestCase(String name) {
        super(name);
    }

    public void setProperties(Properties props) {
        properties = props;
    }

    public Properties getProperties() {
        return properties;

    }

    public void setXMLDefinition(Node definitionNode) {
        this.definitionNode = definitionNode;
    }

    public Node getXMLDefinition() {
        return definitionNode;
    }

    public static Test suite(Class className) {
        return new TestSuite(className);
    }

    public void report(String name, String msg) {
        if (properties == null)
            properties = new Properties();
        properties.setProperty(name, msg);
    }

    public void report(String msg) {
        if (properties == null)
            properties = new Properties();
        int count = 0;
        // Pre-increment tests message.1, message.2 and so on; with message.1 and message.2
        // present, count stops at 3. The first missing key wins, so a gap like a missing message.2
        // gets filled before message.3.
        while (properties.containsKey("message." + ++count)) {
        }
        report("message." + count, msg);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    
    /**
     * This method wait for a max period of time for the value of <code>this.filename</code> 
     * for it to "complete".  Complete is either the the file is written to disk in its 
     * entirety or it is not written in a "timely" manner.  
     * 
     * @throws Exception
     */
    public void waitForFile() throws Exception {
        waitForFile(filename, checkWait, maxWait);
    }
    public static void waitForFile(String _filename, long _checkWait, long _maxWait) throws Exception {
    	long stime;
    	File f;
		if (_filename == null) 
			fail("filename is null.");
		f = new File(_filename);
		stime = System.currentTimeMillis();
		// A longer interval is cut down, e.g. 5000 becomes 1000 ms.
		if (_checkWait > DEF_CHECKWAIT)
			_checkWait = DEF_CHECKWAIT;
		// First phase: wait for the file to appear, for at most _maxWait; an interrupted sleep
		// ends the wait early.
		while (!f.exists() && (System.currentTimeMillis() - stime) < _maxWait) {
			try {
				Thread.sleep(_checkWait);
			} catch (Exception e) {
				break;
			}
		}
		boolean fileComplete = false;
		// The timer restarts, so the whole call can take up to about twice _maxWait.
		stime = System.currentTimeMillis();
		long lastSize = -1;
		while ((System.currentTimeMillis() - stime) < _maxWait) {
			// Done when two reads one interval apart give the same length; lastSize starts at -1
			// so the first pass never matches.
			if (lastSize == f.length()) {
				fileComplete = true;
				break;
			}
			lastSize = f.length();
			try {
				Thread.sleep(_checkWait);
			} catch (Exception e) {
				break;
			}
		}
		// Fails if the file never appeared or was still growing when time ran out.
		assertTrue(f.exists() && fileComplete);
	}
    protected CertificateInfoBase genCert(X500Name issuerName, X500Name subjectName, 
  		  PrivateKey signerKey, PublicKey pubKey, String serial, boolean isCA,
  		  String certAliasPrefix) throws Exception {
		SCICertificate scicert     = new SCICertificate();
		scicert.setValidity(30);
		// serial must be a decimal string, or BigInteger throws NumberFormatException.
		scicert.setSerialNum(new BigInteger(serial));
		scicert.setSubjectKeyInfo(pubKey);
		// Only the sixth entry depends on isCA; the first four are always set.
		boolean[] keyUsageBits ={true, true, true, true, false, isCA, false, false, false};
		scicert.setKeyUsage(keyUsageBits);

		scicert.setIssuerName(issuerName);
		scicert.setSubjectName(subjectName);
		scicert.generateCertificate(signerKey, "SHA256withRSA");
		X509Certificate x509 = (X509Certificate)scicert.getCertificate();
		if (isCA) {
			CACertificateInfo retCert = new CACertificateInfo();
			retCert.getCertificateInfoFromRawCert(x509);
			// Appending the current millis keeps aliases for the same subject distinct across
			// calls made in different milliseconds.
			retCert.setName(certAliasPrefix +x509.getSubjectX500Principal().getName() + "."+System.currentTimeMillis());
	        retCert.setUserName("admin");
	        retCert.addToLocalUserDBTable(null);
	        return retCert;
		}  else {
			TrustedCertificateInfo retCert = new TrustedCertificateInfo();
			retCert.getCertificateInfoFromRawCert(x509);
			retCert.setName(certAliasPrefix+ x509.getSubjectX500Principal().getName() + "."+System.currentTimeMillis());
	        retCert.setUserName("admin");
	        retCert.addToLocalUserDBTable(null);
	        return retCert;
		}
  }

}
