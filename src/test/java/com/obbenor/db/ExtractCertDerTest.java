/*
 * Stores a fresh key under a unique name as a system key, then runs ExtractCertDer.work twice on
 * one output path. With a wrong passphrase it must return 1 and leave no file; with the right one
 * it must return 0 and write exactly the certificate's DER bytes. The finally block removes the
 * file and the stored key.
 */
package com.obbenor.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TestKeys;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.junit.Test;

/**
 * ExtractCertDer writes the DER certificate of a system key, and writes nothing when the
 * passphrase does not open the key.
 */
public class ExtractCertDerTest {

	@Test
	public void theCertificateOfAKeyIsWrittenAsDerOnlyWithTheRightPassphrase() throws Exception {
		String pass = "der-test-passphrase";
		String name = "derkey-" + System.nanoTime();
		KeyPair kp = TestKeys.rsa();
		X509Certificate cert = TestKeys.selfSigned(name, kp);
		PrivateKeyInfo.setRootPassphrase(pass.getBytes("US-ASCII"));
		String oid = PrivateKeyInfo.add(null, name, "System Administrator", cert, kp.getPrivate(), "storepass", "keypass");
		File out = File.createTempFile("derkey", ".der");
		// createTempFile makes the file, so it is deleted here; otherwise the exists check after
		// the failing run could not show that nothing was written.
		out.delete();
		try {
			assertEquals(1, ExtractCertDer.work(new String[] { "-keyName", name, "-p", "wrong", "-f", out.getPath() }));
			assertFalse(out.exists());
			assertEquals(0, ExtractCertDer.work(new String[] { "-keyName", name, "-p", pass, "-f", out.getPath() }));
			assertArrayEquals(cert.getEncoded(), Files.readAllBytes(out.toPath()));
		} finally {
			out.delete();
			PrivateKeyInfo.delete(null, oid);
		}
	}
}
