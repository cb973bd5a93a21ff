package com.obbenor.security.kcapi;

/**
 * A trusted certificate, kept in the table TRUSTED_CERT_INFO.
 */
public class TrustedCertificateInfo extends CertificateInfoBase {

	protected String getTableName() {
		return "TRUSTED_CERT_INFO";
	}
}
