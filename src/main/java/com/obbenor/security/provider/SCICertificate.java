/*
 * Collects the parts of an X.509 v3 certificate through setters, then builds and signs it with
 * Bouncy Castle when generateCertificate is called, keeping the result for getCertificate. The
 * setters only store values, so they must all come before generateCertificate. The issuer and
 * subject names are required, while the alternative-name and key-usage extensions are added only
 * when set.
 */
package com.obbenor.security.provider;

import com.ibm.security.x509.SubjectAlternativeNameExtension;
import com.ibm.security.x509.X500Name;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Builds an X.509 v3 certificate from its parts and signs it.
 */
public class SCICertificate {

	/**
	 * Milliseconds in a day, held as a long so that validityDays * DAY is worked out in long
	 * arithmetic: 365 days gives 31,536,000,000 ms, beyond the int range.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private int validityDays = 365;
	/**
	 * Every certificate built without setSerialNum gets serial 1.
	 */
	private BigInteger serial = BigInteger.ONE;
	private PublicKey subjectKey;
	private X500Name subjectName;
	private X500Name issuerName;
	private SubjectAlternativeNameExtension subjectAltName;
	private boolean[] keyUsage;
	private Certificate certificate;

	/**
	 * Valid from now for that many days.
	 */
	public void setValidity(int days) {
		validityDays = days;
	}

	public void setSerialNum(BigInteger serial) {
		this.serial = serial;
	}

	public void setSubjectKeyInfo(PublicKey key) {
		subjectKey = key;
	}

	public void setSubjectName(X500Name name) {
		subjectName = name;
	}

	public void setIssuerName(X500Name name) {
		issuerName = name;
	}

	public void setSubjectAltName(SubjectAlternativeNameExtension ext) {
		subjectAltName = ext;
	}

	/**
	 * The key usage bits in their X.509 order: digitalSignature, nonRepudiation, keyEncipherment,
	 * dataEncipherment, keyAgreement, keyCertSign, cRLSign, encipherOnly, decipherOnly.
	 */
	public void setKeyUsage(boolean[] bits) {
		// Copied so that later changes to the caller's array do not change the certificate.
		keyUsage = bits.clone();
	}

	/**
	 * Builds the certificate and signs it with the key and signature algorithm given.
	 */
	public void generateCertificate(PrivateKey signerKey, String sigAlgName) throws Exception {
		Date from = new Date();
		Date to = new Date(from.getTime() + validityDays * DAY);
		// A NullPointerException comes here when setIssuerName or setSubjectName was not called,
		// since toBC is called on the stored name.
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuerName.toBC(), serial, from, to, subjectName.toBC(), subjectKey);
		if (subjectAltName != null)
			b.addExtension(Extension.subjectAlternativeName, subjectAltName.isCritical(), subjectAltName.getExtensionValue());
		if (keyUsage != null) {
			int[] flags = { KeyUsage.digitalSignature, KeyUsage.nonRepudiation, KeyUsage.keyEncipherment, KeyUsage.dataEncipherment,
					KeyUsage.keyAgreement, KeyUsage.keyCertSign, KeyUsage.cRLSign, KeyUsage.encipherOnly, KeyUsage.decipherOnly };
			int usage = 0;
			// Bit i of keyUsage selects flag i, entries past the ninth are ignored, and a shorter
			// array leaves the rest unset: {true, false, true} gives digitalSignature |
			// keyEncipherment, always marked critical.
			for (int i = 0; i < keyUsage.length && i < flags.length; i++)
				if (keyUsage[i])
					usage |= flags[i];
			b.addExtension(Extension.keyUsage, true, new KeyUsage(usage));
		}
		// Each call replaces the certificate held.
		certificate = new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder(sigAlgName).build(signerKey)));
	}

	/**
	 * The certificate made by generateCertificate, null before.
	 */
	public Certificate getCertificate() {
		return certificate;
	}
}
