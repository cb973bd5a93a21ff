package com.obbenor.security.ocsp;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * A certificate authority with its OCSP policies, kept in SCI_CERT_AUTHORITY under the encoded
 * hash of its subject name (the issuer name of the certificates it signs).
 */
public class SCICertAuthority {
	/** When to ask a responder: never, when a responder is configured, always (required). */
	public static final String[] OCSP_WHEN = { "never", "ifavailable", "always" };
	/** What to check: nothing, the end certificate, the whole chain below this authority. */
	public static final String[] OCSP_WHAT = { "none", "leaf", "chain" };

	private static final String SQL_EXISTS = "SELECT COUNT(*) FROM SCI_CERT_AUTHORITY WHERE NAME_HASH = ?";
	private static final String SQL_GET = "SELECT CERT_DATA, OCSP_WHEN, OCSP_WHAT FROM SCI_CERT_AUTHORITY WHERE NAME_HASH = ?";

	private String m_ssNameHash = null;
	private X509Certificate m_Certificate = null;
	private String m_ssWhenPolicy = null;
	private String m_ssWhatPolicy = null;

	public SCICertAuthority() {
	}

	public boolean existsByNameHash(String ssNameHash) throws SQLException {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(SQL_EXISTS);
			try {
				ps.setString(1, ssNameHash);
				ResultSet rs = ps.executeQuery();
				return rs.next() && rs.getInt(1) > 0;
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/**
	 * Loads the authority stored under the hash; SQLException when there is none.
	 */
	public void getByNameHash(String ssNameHash) throws SQLException, CertificateException {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(SQL_GET);
			try {
				ps.setString(1, ssNameHash);
				ResultSet rs = ps.executeQuery();
				if (!rs.next()) {
					throw new SQLException("No certificate authority with name hash " + ssNameHash);
				}
				byte[] bCert = rs.getBytes(1);
				m_ssWhenPolicy = rs.getString(2);
				m_ssWhatPolicy = rs.getString(3);
				m_Certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(bCert));
				m_ssNameHash = ssNameHash;
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	public String getOCSPWhenPolicy() {
		return m_ssWhenPolicy;
	}

	public String getOCSPWhatPolicy() {
		return m_ssWhatPolicy;
	}

	public X509Certificate getCertificate() {
		return m_Certificate;
	}

	String getNameHashString() {
		return m_ssNameHash;
	}

	/** SHA-1 of the DER subject name of the authority's certificate (the OCSP issuerNameHash). */
	public byte[] getNameHash() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("SHA-1").digest(m_Certificate.getSubjectX500Principal().getEncoded());
	}

	/** SHA-1 of the authority's public key bits (the OCSP issuerKeyHash). */
	public byte[] getKeyHash() throws NoSuchAlgorithmException {
		byte[] bKey = SubjectPublicKeyInfo.getInstance(m_Certificate.getPublicKey().getEncoded()).getPublicKeyData().getBytes();
		return MessageDigest.getInstance("SHA-1").digest(bKey);
	}

	public String toString() {
		return "SCICertAuthority " + (m_Certificate == null ? m_ssNameHash : m_Certificate.getSubjectX500Principal().getName()) + " when=" + m_ssWhenPolicy + " what=" + m_ssWhatPolicy;
	}
}
