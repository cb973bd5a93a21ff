package com.obbenor.security.kcapi;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.UUID;
import java.util.function.Supplier;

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

	/** The certificate itself (an X.509 certificate). */
	public Certificate getRawCertificate() {
		return certificate;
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

	/**
	 * Every certificate of the subclass's table, in name order (the supplier makes an empty one of
	 * the subclass).
	 */
	protected static <T extends CertificateInfoBase> LinkedList<T> listAll(Supplier<T> make) throws Exception {
		LinkedList<T> list = new LinkedList<T>();
		String table = make.get().getTableName();
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(
					"SELECT OBJECT_ID, NAME, USERNAME, CERT_DATA FROM " + table + " ORDER BY NAME");
			try {
				ResultSet rs = ps.executeQuery();
				java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory.getInstance("X.509");
				while (rs.next()) {
					T info = make.get();
					CertificateInfoBase b = info;
					b.objectID = rs.getString(1);
					b.name = rs.getString(2);
					b.userName = rs.getString(3);
					byte[] data = rs.getBytes(4);
					if (data != null)
						b.certificate = cf.generateCertificate(new java.io.ByteArrayInputStream(data));
					list.add(info);
				}
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		return list;
	}
}
