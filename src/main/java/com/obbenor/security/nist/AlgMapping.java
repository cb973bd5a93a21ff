package com.obbenor.security.nist;

/**
 * The symmetric cipher algorithms a service can be configured with, each with the short name
 * that the compliance checks of SCICrypto read (cipher, key length, mode).
 */
public enum AlgMapping {

	DESEDE_CBC_PKCS5PADDING("DESede-CBC"),
	DES56_CBC_PKCS5PADDING("DES-56-CBC"),
	RC2_128_CBC_PKCS5PADDING("RC2-128-CBC"),
	RC2_40_CBC_PKCS5PADDING("RC2-40-CBC"),
	AES128_CBC_PKCS5PADDING("AES-128-CBC"),
	AES192_CBC_PKCS5PADDING("AES-192-CBC"),
	AES256_CBC_PKCS5PADDING("AES-256-CBC");

	private final String shortName;

	private AlgMapping(String shortName) {
		this.shortName = shortName;
	}

	/** The short name of the algorithm, e.g. AES-128-CBC. */
	public String getShortName() {
		return shortName;
	}
}
