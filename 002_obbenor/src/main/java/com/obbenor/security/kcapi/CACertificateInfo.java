package com.obbenor.security.kcapi;

/**
 * A certificate authority's certificate, kept in the table CA_CERT_INFO.
 */
public class CACertificateInfo extends CertificateInfoBase {

	protected String getTableName() {
		return "CA_CERT_INFO";
	}
}
