package com.obbenor.woodstock.install.interfaces;

/**
 * What the installer and the database tools call in the server's classes, which they load by
 * name (install.utils.BaseCallableImpl) once the class path holds them.
 */
public interface ICallable {

	/**
	 * Decrypts a database password stored encrypted, without its ENCRYPTED: prefix.
	 */
	String decrypt(String pass);

	/**
	 * Decrypts a password, prefix included, with the default handler.
	 */
	String defaultHandlerDecrypt(String pass);

	/**
	 * Hands the system passphrase to the security classes.
	 */
	void setPassphrase(byte[] b);

	/**
	 * Whether the passphrase handed over opens the system keys.
	 */
	boolean validateSystemPassphrase(String ssVersion);

	/**
	 * Makes the checksum steps below skip their checks.
	 */
	void setIgnoreChecksum(boolean ignoreChecksum);

	/**
	 * Recomputes the stored resource checksums; 0 when done.
	 */
	int FixDBChecksum(boolean checkCSVersion);

	/**
	 * Adds the resource checksums that are missing; 0 when done.
	 */
	int FixMissingDBChecksum(boolean checkExists, boolean noCSVersionColumn);

	/**
	 * Creates the resource checksums of an instance; 0 when done.
	 */
	int InitDBChecksum(String sicfgFile, boolean refreshService, boolean noDB, boolean reinitDB,
			boolean noChecksumVersion);
}
