package com.obbenor.security.ocsp;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * An unsigned OCSP request (RFC 6960) for one or more certificates, with an optional nonce; the
 * CertIDs use SHA-1. Bouncy Castle does the encoding.
 */
public class SCIOCSPRequestObject {
	private final OCSPReqBuilder m_Builder = new OCSPReqBuilder();

	public SCIOCSPRequestObject() {
	}

	/**
	 * Adds the certificate, identified by its issuer's name and key and its serial number.
	 */
	public void addCertToCheck(X509Certificate theCert, X509Certificate theIssuer) throws IOException, CertificateEncodingException {
		try {
			CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1), new JcaX509CertificateHolder(theIssuer), theCert.getSerialNumber());
			m_Builder.addRequest(id);
		} catch (OperatorCreationException | OCSPException e) {
			throw new IOException("Cannot build OCSP CertID: " + e.getMessage(), e);
		}
	}

	public void setNonce(byte[] bNonce) throws IOException {
		Extension ext = new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(bNonce).getEncoded());
		m_Builder.setRequestExtensions(new Extensions(ext));
	}

	/** The DER encoding of the request. */
	public byte[] createEncoded() throws IOException {
		try {
			return m_Builder.build().getEncoded();
		} catch (OCSPException e) {
			throw new IOException("Cannot encode OCSP request: " + e.getMessage(), e);
		}
	}
}
