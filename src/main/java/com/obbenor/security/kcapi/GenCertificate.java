package com.obbenor.security.kcapi;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Makes an RSA key pair and a self-signed X.509 certificate for it (Bouncy Castle): the subject
 * of setName, valid for the given days from now, with the serial number, CA flag, and the IP
 * addresses and DNS names as subject alternative names.
 */
public class GenCertificate {

	private static final String DEFAULT_SIG_ALG = "SHA256withRSA";

	private final int keyLen;
	private final int days;
	private final BigInteger serial;
	private final boolean ca;
	private final InetAddress[] ipAddresses;
	private final String[] dnsNames;
	private String name;
	private String organization;
	private String country;
	private String email;
	private PrivateKey privateKey;
	private X509Certificate publicCert;

	public GenCertificate(int keyLen, int days, BigInteger serial, boolean ca, InetAddress[] ipAddresses,
			String[] dnsNames) {
		this.keyLen = keyLen;
		this.days = days;
		this.serial = serial;
		this.ca = ca;
		this.ipAddresses = ipAddresses;
		this.dnsNames = dnsNames;
	}

	/** The subject: common name, organization, country and e-mail (each left out when empty). */
	public void setName(String name, String organization, String country, String email) {
		this.name = name;
		this.organization = organization;
		this.country = country;
		this.email = email;
	}

	/** Makes the key pair and the certificate signed with SHA256withRSA. */
	public void saveCert() throws Exception {
		saveCert(DEFAULT_SIG_ALG);
	}

	/** Makes the key pair and the certificate signed with sigAlg. */
	public void saveCert(String sigAlg) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(keyLen);
		KeyPair kp = kpg.generateKeyPair();
		X500NameBuilder nb = new X500NameBuilder(BCStyle.INSTANCE);
		if (notEmpty(country))
			nb.addRDN(BCStyle.C, country);
		if (notEmpty(organization))
			nb.addRDN(BCStyle.O, organization);
		if (notEmpty(name))
			nb.addRDN(BCStyle.CN, name);
		if (notEmpty(email))
			nb.addRDN(BCStyle.EmailAddress, email);
		Date from = new Date();
		Date to = new Date(from.getTime() + days * 24L * 3600 * 1000);
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(nb.build(), serial, from, to, nb.build(), kp.getPublic());
		if (ca)
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		List<GeneralName> alt = new ArrayList<GeneralName>();
		if (ipAddresses != null)
			for (InetAddress a : ipAddresses)
				if (a != null)
					alt.add(new GeneralName(GeneralName.iPAddress, a.getHostAddress()));
		if (dnsNames != null)
			for (String d : dnsNames)
				if (notEmpty(d))
					alt.add(new GeneralName(GeneralName.dNSName, d));
		if (!alt.isEmpty())
			b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(alt.toArray(new GeneralName[0])));
		publicCert = new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder(sigAlg).build(kp.getPrivate())));
		privateKey = kp.getPrivate();
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public X509Certificate getPublicCert() {
		return publicCert;
	}
}
