/*
 * Feeds PrivateKeyImporter PKCS#12 stores built in memory. A self-signed key is parsed, verified
 * and saved, then read back by name with its subject and private key; a CA-issued key is saved and
 * its stored chain must hold two certificates, the CA last; a store opened with the wrong password
 * must throw IOException. Names carry nanoTime so runs do not collide, and saved keys are deleted
 * by object id in finally.
 */
package com.obbenor.security.kcapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.Test;

/**
 * The key importer behind ImportSystemCert: a PKCS#12 key becomes a system key that can be found
 * by name; a wrong store password is refused.
 */
public class PrivateKeyImporterTest {

	@Test
	public void aPkcs12KeyIsSavedAsASystemKey() throws Exception {
		PrivateKeyInfo.setRootPassphrase("p12-test-passphrase".getBytes("US-ASCII"));
		String name = "imp12-" + System.nanoTime();
		PrivateKeyImporter imp = PrivateKeyImporter.getInstance();
		imp.parsePKCS12(new ByteArrayInputStream(pkcs12(name, "p12pass")), null, "p12pass", "p12pass", null);
		imp.verifyCertificates();
		String oid = imp.save(name, "storepass", "keypass", "none", "none");
		try {
			PrivateKeyInfo pki = PrivateKeyInfo.getInstanceByName(null, name);
			assertEquals("CN=" + name, ((X509Certificate) pki.getCertificate()).getSubjectX500Principal().getName());
			assertNotNull(pki.getPrivateKey());
		} finally {
			PrivateKeyInfo.delete(null, oid);
		}
	}

	@Test
	public void aCaSignedKeyKeepsItsWholeChain() throws Exception {
		PrivateKeyInfo.setRootPassphrase("test-passphrase".getBytes("US-ASCII"));
		String name = "chain-" + System.nanoTime();
		KeyPair ca = TestKeys.rsa();
		KeyPair kp = TestKeys.rsa();
		X509Certificate caCert = TestKeys.selfSigned("TestCA", ca);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// A KeyStore must be loaded before entries are set; load with nulls makes it empty.
		ks.load(null, null);
		// The chain lists the leaf first and its issuer second, which is why the stored chain is
		// expected to hold the CA certificate at index 1.
		ks.setKeyEntry(name, kp.getPrivate(), "p".toCharArray(), new Certificate[] { TestKeys.issued(name, kp, "TestCA", ca), caCert });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, "p".toCharArray());
		PrivateKeyImporter imp = PrivateKeyImporter.getInstance();
		imp.parsePKCS12(new ByteArrayInputStream(out.toByteArray()), null, "p", "p", null);
		// No verifyCertificates call precedes this save, unlike the self-signed case.
		String oid = imp.save(name, "storepass", "keypass", "none", "none");
		try {
			Certificate[] chain = PrivateKeyInfo.getInstanceByName(null, name).getCertificates();
			assertEquals(2, chain.length);
			assertEquals(caCert, chain[1]);
		} finally {
			PrivateKeyInfo.delete(null, oid);
		}
	}

	@Test
	public void aWrongStorePasswordIsRefused() throws Exception {
		try {
			// The store is built with the password right and opened here with wrong.
			PrivateKeyImporter.getInstance().parsePKCS12(new ByteArrayInputStream(pkcs12("badp12", "right")), null, "wrong", "wrong", null);
			fail("a wrong PKCS#12 password was accepted");
		} catch (IOException expected) {
		}
	}

	/**
	 * Builds a one-entry PKCS#12 store holding a self-signed key under the alias cn; the same
	 * password protects both the entry and the store, matching callers that pass one value for
	 * both.
	 */
	private static byte[] pkcs12(String cn, String pass) throws Exception {
		KeyPair kp = TestKeys.rsa();
		X509Certificate c = TestKeys.selfSigned(cn, kp);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry(cn, kp.getPrivate(), pass.toCharArray(), new Certificate[] { c });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, pass.toCharArray());
		return out.toByteArray();
	}
}
