package com.obbenor.security.kcapi;

import java.util.LinkedList;

/**
 * A certificate authority's certificate, kept in the table CA_CERT_INFO.
 */
public class CACertificateInfo extends CertificateInfoBase {


	public CACertificateInfo() {
	}

	/** The certificate stored under objectID (an empty one when there is none). */
	public CACertificateInfo(String objectID) throws Exception {
		load(getInstance(objectID));
	}

	protected String getTableName() {
		return "CA_CERT_INFO";
	}

	/** The row that an edited certificate replaces (with isEditCert). */
	public String certificateObjectId;
	/** Whether addToLocalUserDBTable replaces the row certificateObjectId instead of adding one. */
	public boolean isEditCert = false;

	/**
	 * The certificates of this kind that match where (SQL with at most one "?", taking param;
	 * null for all), ordered by orderBy (SQL).
	 */
	public static LinkedList listWhere(String where, String param, String orderBy) throws Exception {
		return listWhere(CACertificateInfo::new, where, param, orderBy);
	}

	/** The certificate of this kind stored under objectID, null when absent. */
	public static CACertificateInfo getInstance(String objectID) throws Exception {
		return getInstance(CACertificateInfo::new, objectID);
	}

	/** Whether no certificate of this kind has this name. */
	public static boolean isNameUnique(String name) throws Exception {
		return isNameUnique(CACertificateInfo::new, name);
	}

	/** Every CA certificate (id, name and certificate), in name order. */
	public static LinkedList listIdAndName() throws Exception {
		return listWhere(CACertificateInfo::new, null, null, "NAME");
	}

	/**
	 * Reads the certificates of a block of data: PEM, DER, PKCS7, or a key store of storeType
	 * opened with storePwd.
	 *
	 * @param debug not used (the logger's own setting counts)
	 */
	public static LinkedList parseCertificateBlob(byte[] data, String storePwd, String storeType, boolean debug,
			LinkedList errors, com.obbenor.woodstock.util.frame.log.Logger log, String where) {
		return parseBlob(CACertificateInfo::new, data, storePwd, storeType, errors, log, where);
	}

	/**
	 * Checks the chain of cert (issuers from extra or the CA certificates of the system).
	 *
	 * @return the chain, cert first
	 */
	public static java.util.Vector verifyCert(CertificateInfoBase cert, LinkedList extra, boolean checkDates,
			Object userContext) throws java.security.cert.CertificateException, CertificateHeldException,
			CertificateRevokedException, IssuerNotFoundException, java.security.NoSuchAlgorithmException,
			java.security.InvalidKeyException, java.security.NoSuchProviderException,
			java.security.SignatureException, java.sql.SQLException {
		return verifyChain(cert, extra, checkDates, userContext);
	}

	/** Adds this certificate, or with isEditCert puts it in place of row certificateObjectId. */
	public boolean addToLocalUserDBTable(Object userContext) throws Exception {
		if (!isEditCert || certificateObjectId == null) {
			boolean stored = super.addToLocalUserDBTable(userContext);
			if (getVerifyOnUse() != null)
				updateLocalUserDBTable(userContext);
			return stored;
		}
		java.security.cert.X509Certificate x = (java.security.cert.X509Certificate) getRawCertificate();
		java.sql.Connection conn = com.obbenor.woodstock.util.frame.jdbc.JDBCService.getConnection();
		try {
			java.sql.PreparedStatement ps = conn.prepareStatement("UPDATE CA_CERT_INFO SET CERT_DATA = ?, CERT_ISSUER_SERIAL = ?,"
					+ " NORM_ISSUER_RDN = ?, NORM_SUBJ_RDN = ? WHERE OBJECT_ID = ?");
			try {
				ps.setBytes(1, x.getEncoded());
				ps.setString(2, x.getSerialNumber().toString());
				ps.setString(3, x.getIssuerX500Principal().getName());
				ps.setString(4, x.getSubjectX500Principal().getName());
				ps.setString(5, certificateObjectId);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			com.obbenor.woodstock.util.frame.jdbc.JDBCService.freeConnection(conn);
		}
		setObjectID(certificateObjectId);
		updateLocalUserDBTable(userContext);
		return true;
	}

	/** Every CA certificate of the system. */
	public static LinkedList<CACertificateInfo> getCertificateInfos() throws Exception {
		return listAll(CACertificateInfo::new);
	}

	/**
	 * The certificate stored under that name (byName) or object id; an empty one when there is
	 * none.
	 */
	public CACertificateInfo(String key, boolean byName) throws Exception {
		if (!byName) {
			load(getInstance(key));
			return;
		}
		LinkedList<CACertificateInfo> l = listWhere(CACertificateInfo::new, "NAME = ?", key, null);
		if (!l.isEmpty())
			load(l.getFirst());
	}

	/** Removes the CA certificate stored under objectID. */
	public static void delete(String objectID) throws Exception {
		CACertificateInfo info = new CACertificateInfo();
		info.setObjectID(objectID);
		info.delete();
	}

	/** Reads the certificates of a block of data: PEM, DER or PKCS7. */
	public static LinkedList parseCertificateBlob(byte[] data) {
		return parseBlob(CACertificateInfo::new, data, null, null, null, null, null);
	}
}
