package com.obbenor.security.kcapi;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.UUID;

/**
 * A certificate known to the system (no private key), kept in the table that the subclass names.
 */
public abstract class CertificateInfoBase {

	private String objectID;
	private String name;
	private String userName;
	private Certificate certificate;

	/**
	 * The table that holds this kind of certificate.
	 */
	protected abstract String getTableName();

	/**
	 * Takes the certificate whose details this object holds.
	 */
	public void getCertificateInfoFromRawCert(Certificate cert) {
		certificate = cert;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public String getObjectID() {
		return objectID;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Stores the certificate as a new row of its table under a new object id.
	 *
	 * @param userContext not used: the row is owned by the user name set
	 * @return the new object id
	 */
	public String addToLocalUserDBTable(Object userContext) throws Exception {
		if (certificate == null)
			throw new CertificateEncodingException("No certificate to store");
		String oid = UUID.randomUUID().toString();
		String serial = null, issuer = null, subject = null;
		if (certificate instanceof X509Certificate) {
			X509Certificate x = (X509Certificate) certificate;
			serial = x.getSerialNumber().toString();
			issuer = x.getIssuerX500Principal().getName();
			subject = x.getSubjectX500Principal().getName();
		}
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("INSERT INTO " + getTableName()
					+ " (OBJECT_ID, NAME, USERNAME, CERT_ISSUER_SERIAL, NORM_ISSUER_RDN, NORM_SUBJ_RDN, CERT_DATA, CREATE_DATE) VALUES (?,?,?,?,?,?,?,?)");
			try {
				ps.setString(1, oid);
				ps.setString(2, name);
				ps.setString(3, userName);
				ps.setString(4, serial);
				ps.setString(5, issuer);
				ps.setString(6, subject);
				ps.setBytes(7, certificate.getEncoded());
				ps.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		objectID = oid;
		return oid;
	}
}
