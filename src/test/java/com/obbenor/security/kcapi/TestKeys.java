package com.obbenor.security.kcapi;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * For the tests that store system keys: a 2048-bit RSA key pair and its self-signed certificate.
 */
public class TestKeys {

	public static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/** The certificate of kp for CN=cn, signed by itself, valid from a minute ago for a day. */
	public static X509Certificate selfSigned(String cn, KeyPair kp) throws Exception {
		return issued(cn, kp, cn, kp);
	}

	/** The certificate of kp for CN=cn, signed by the key pair of CN=issuerCn, valid as selfSigned. */
	public static X509Certificate issued(String cn, KeyPair kp, String issuerCn, KeyPair issuer) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name("CN=" + issuerCn), BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=" + cn), kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuer.getPrivate())));
	}
}
