package com.obbenor.security.ocsp;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The OCSP responder for the certificates of one issuer, kept in SCI_OCSP_RESPONDER under the
 * encoded hash of the issuer name: the certificate that signs its responses, the transport
 * profile and business process that carry the request, the nonce settings and how long a
 * response is reused.
 */
public class SCIOCSPResponder {
	private static final String SQL_EXISTS = "SELECT COUNT(*) FROM SCI_OCSP_RESPONDER WHERE NAME_HASH = ?";
	private static final String SQL_GET = "SELECT RESPONDER_CERT, TRANSPORT_OID, COMM_BP, SEND_NONCE, REQUIRE_NONCE, CACHE_TTL FROM SCI_OCSP_RESPONDER WHERE NAME_HASH = ?";

	private String m_ssNameHash = null;
	private X509Certificate m_ResponderCert = null;
	private String m_ssTransportOID = null;
	private String m_ssCommBP = null;
	private boolean m_bSendNonce = false;
	private boolean m_bRequireNonce = false;
	private long m_lCacheTTL = 0L;

	public SCIOCSPResponder() {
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
	 * Loads the responder stored under the hash; SQLException when there is none.
	 */
	public void getByNameHash(String ssNameHash) throws SQLException, CertificateException {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(SQL_GET);
			try {
				ps.setString(1, ssNameHash);
				ResultSet rs = ps.executeQuery();
				if (!rs.next()) {
					throw new SQLException("No OCSP responder with name hash " + ssNameHash);
				}
				byte[] bCert = rs.getBytes(1);
				m_ResponderCert = bCert == null ? null : (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(bCert));
				m_ssTransportOID = rs.getString(2);
				m_ssCommBP = rs.getString(3);
				m_bSendNonce = "Y".equalsIgnoreCase(rs.getString(4));
				m_bRequireNonce = "Y".equalsIgnoreCase(rs.getString(5));
				m_lCacheTTL = rs.getLong(6);
				m_ssNameHash = ssNameHash;
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	public X509Certificate getResponderCertificate() {
		return m_ResponderCert;
	}

	public String getTransportOID() {
		return m_ssTransportOID;
	}

	public String getCommBP() {
		return m_ssCommBP;
	}

	public boolean getSendNonce() {
		return m_bSendNonce;
	}

	public boolean getRequireNonce() {
		return m_bRequireNonce;
	}

	/** Seconds a response may be reused. */
	public long getCacheTTL() {
		return m_lCacheTTL;
	}

	String getNameHashString() {
		return m_ssNameHash;
	}
}
