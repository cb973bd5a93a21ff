/*
 * Decodes a DER OCSP response into its status, its nonce and its per-certificate results.
 * setValidateSignature and setVerificationCert must be called before parse, because parse checks
 * the signature while decoding; the getters only return what the last parse stored. Only a
 * successful response gets past the status check, and its signature is verified before any nonce
 * or single response is read, so a response that fails verification leaves them unset.
 */
package com.obbenor.security.ocsp;

import java.io.IOException;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

/**
 * A parsed OCSP response (RFC 6960). With signature validation on, a basic response whose
 * signature does not verify with the verification certificate is refused with
 * SignatureException. Bouncy Castle does the decoding.
 */
public class SCIOCSPResponseObject {
	private boolean m_bValidateSignature = false;
	private X509Certificate m_VerificationCert = null;
	private OCSPResponseStatus m_Status = null;
	private byte[] m_bNonce = null;
	private LinkedList<SCIOCSPSingleResponseObject> m_SingleResponses = null;

	public SCIOCSPResponseObject() {
	}

	public void setValidateSignature(boolean b) {
		m_bValidateSignature = b;
	}

	public void setVerificationCert(X509Certificate cert) {
		m_VerificationCert = cert;
	}

	public void parse(byte[] bEncoded) throws IOException, SignatureException {
		// The OCSPResp constructor throws IOException when the bytes are not a DER OCSP response.
		OCSPResp resp = new OCSPResp(bEncoded);
		m_Status = new OCSPResponseStatus(resp.getStatus());
		// A non-successful status, for example 3 (tryLater), returns here with only the status
		// recorded; the nonce and single responses keep their earlier values, which are null on a
		// new object.
		if (resp.getStatus() != OCSPResp.SUCCESSFUL) {
			return;
		}
		BasicOCSPResp basic;
		try {
			basic = (BasicOCSPResp) resp.getResponseObject();
		} catch (OCSPException e) {
			throw new IOException("Cannot read OCSP response: " + e.getMessage(), e);
		}
		if (basic == null) {
			throw new IOException("OCSP response has no response bytes");
		}
		// With validation off the signature is never checked, and any verification certificate
		// that was set is ignored.
		if (m_bValidateSignature) {
			if (m_VerificationCert == null) {
				throw new SignatureException("No certificate to verify the OCSP response signature");
			}
			try {
				if (!basic.isSignatureValid(new JcaContentVerifierProviderBuilder().build(m_VerificationCert))) {
					throw new SignatureException("OCSP response signature does not verify");
				}
			} catch (OperatorCreationException | OCSPException e) {
				throw new SignatureException("Cannot verify OCSP response signature: " + e.getMessage(), e);
			}
		}
		Extension nonce = basic.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
		if (nonce != null) {
			// RFC 8954: the extension value is an OCTET STRING holding the nonce; some responders
			// put the bare nonce there
			try {
				m_bNonce = ASN1OctetString.getInstance(nonce.getParsedValue()).getOctets();
			} catch (IllegalArgumentException bare) {
				// In that case the whole extension value is kept as the nonce.
				m_bNonce = nonce.getExtnValue().getOctets();
			}
		}
		SingleResp[] srs = basic.getResponses();
		// An absent or empty list leaves m_SingleResponses null, so callers must test for null
		// rather than for an empty list.
		if (srs != null && srs.length > 0) {
			m_SingleResponses = new LinkedList<SCIOCSPSingleResponseObject>();
			for (SingleResp sr : srs) {
				CertificateID id = sr.getCertID();
				SCIOCSPCertID certID = new SCIOCSPCertID(id.getIssuerNameHash(), id.getIssuerKeyHash(), id.getSerialNumber());
				CertificateStatus st = sr.getCertStatus();
				int iStatus;
				java.util.Date revoked = null;
				// CertificateStatus.GOOD is compared by identity; any status that is neither good
				// nor revoked maps to STATUS_UNKNOWN.
				if (st == CertificateStatus.GOOD) {
					iStatus = SCIOCSPSingleResponseObject.STATUS_GOOD;
				} else if (st instanceof RevokedStatus) {
					iStatus = SCIOCSPSingleResponseObject.STATUS_REVOKED;
					// Only a revoked entry carries a revocation time; the others are built with
					// null.
					revoked = ((RevokedStatus) st).getRevocationTime();
				} else {
					iStatus = SCIOCSPSingleResponseObject.STATUS_UNKNOWN;
				}
				m_SingleResponses.add(new SCIOCSPSingleResponseObject(certID, iStatus, revoked, sr.getThisUpdate(), sr.getNextUpdate()));
			}
		}
	}

	public OCSPResponseStatus getResponseStatus() {
		return m_Status;
	}

	/** The nonce of the response, or null when it has none. */
	public byte[] getNonce() {
		return m_bNonce;
	}

	/** The single responses, or null when the response has none. */
	public LinkedList<SCIOCSPSingleResponseObject> getSingleResponses() {
		return m_SingleResponses;
	}
}
