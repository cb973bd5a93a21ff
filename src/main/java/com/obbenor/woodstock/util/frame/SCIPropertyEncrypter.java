package com.obbenor.woodstock.util.frame;

/**
 * This interface defines the methods SCIS expects from any property encrypter
 * implementation so that SCIS can encrypt/decrypt sensitive information within
 * the property file.
 */
public interface SCIPropertyEncrypter {
	/**
	 * Both methods may throw any Exception, so callers must handle a checked Exception.
	 */
	public String encrypt(String sValue) throws Exception;

	public String decrypt(String sValue) throws Exception;

}
