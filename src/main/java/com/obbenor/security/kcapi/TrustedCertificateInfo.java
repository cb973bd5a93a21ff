package com.obbenor.security.kcapi;

import java.util.LinkedList;

/**
 * A trusted certificate, kept in the table TRUSTED_CERT_INFO.
 */
public class TrustedCertificateInfo extends CertificateInfoBase {


	public TrustedCertificateInfo() {
	}

	/** The certificate stored under objectID (an empty one when there is none). */
	public TrustedCertificateInfo(String objectID) throws Exception {
		load(getInstance(objectID));
	}

	protected String getTableName() {
		return "TRUSTED_CERT_INFO";
	}

	/**
	 * The certificates of this kind that match where (SQL with at most one "?", taking param;
	 * null for all), ordered by orderBy (SQL).
	 */
	public static LinkedList listWhere(String where, String param, String orderBy) throws Exception {
		return listWhere(TrustedCertificateInfo::new, where, param, orderBy);
	}

	/** The certificate of this kind stored under objectID, null when absent. */
	public static TrustedCertificateInfo getInstance(String objectID) throws Exception {
		return getInstance(TrustedCertificateInfo::new, objectID);
	}

	/** Stores this certificate as a new row, with its check on use. */
	public boolean addToLocalUserDBTable(Object userContext) throws Exception {
		boolean stored = super.addToLocalUserDBTable(userContext);
		if (getVerifyOnUse() != null)
			updateLocalUserDBTable(userContext);
		return stored;
	}

	/** Whether no certificate of this kind has this name. */
	public static boolean isNameUnique(String name) throws Exception {
		return isNameUnique(TrustedCertificateInfo::new, name);
	}

	/**
	 * Reads the certificates of a block of data (PEM, DER or PKCS7); in strict NIST mode a
	 * certificate whose algorithms are not allowed is refused.
	 */
	public static LinkedList parseCertificateBlob(byte[] data, boolean debug, LinkedList errors,
			com.obbenor.woodstock.util.frame.log.Logger log, String where) throws com.obbenor.security.nist.InvalidAlgorithmException {
		LinkedList<TrustedCertificateInfo> list = parseBlob(TrustedCertificateInfo::new, data, null, null, errors, log, where);
		if (com.obbenor.security.nist.SCISecurityMode.isNistStrict())
			for (TrustedCertificateInfo t : list)
				com.obbenor.security.nist.SCICrypto.AlgorithmRestrictionCheck(t.getRawCertificate());
		return list;
	}
}
