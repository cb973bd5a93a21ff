package com.obbenor.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obbenor.security.kcapi.PrivateKeyInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

/**
 * ExtractCertDer writes the DER certificate of a system key, and writes nothing when the
 * passphrase does not open the key.
 */
public class ExtractCertDerTest {

	@Test
	public void theCertificateOfAKeyIsWrittenAsDerOnlyWithTheRightPassphrase() throws Exception {
		String pass = "I1-test-passphrase";
		String name = "I1key-" + System.nanoTime();
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name("CN=" + name), BigInteger.TEN,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=" + name), kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		PrivateKeyInfo.setRootPassphrase(pass.getBytes("US-ASCII"));
		String oid = PrivateKeyInfo.add(null, name, "System Administrator", cert, kp.getPrivate(), "storepass", "keypass");
		File out = File.createTempFile("I1key", ".der");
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
