package com.obbenor.security.kcapi;

import java.util.LinkedList;

/**
 * A certificate authority's certificate, kept in the table CA_CERT_INFO.
 */
public class CACertificateInfo extends CertificateInfoBase {

	protected String getTableName() {
		return "CA_CERT_INFO";
	}

	/** Every CA certificate of the system. */
	public static LinkedList<CACertificateInfo> getCertificateInfos() throws Exception {
		return listAll(CACertificateInfo::new);
	}
}
