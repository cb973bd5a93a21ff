package com.obbenor.woodstock.install.utils;

import com.obbenor.security.opsutilities.WPasswords;
import com.obbenor.woodstock.util.frame.props.PropertiesLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Writes the system passphrase into a properties file (the enc_pass of the security set), obscured
 * with WPasswords, where the passphrase is read from the file instead of being asked for. Only the
 * property's own line of the file changes.
 */
public class PassphraseEncrypter {

	/**
	 * Sets propertyName in the properties file to the obscured passphrase.
	 *
	 * @throws FileNotFoundException when the file does not exist
	 */
	public static void encryptPassphraseForWindows(String fileName, String propertyName, String passPhrase)
		throws FileNotFoundException, IOException
	{
		PropertiesLoader file = new PropertiesLoader(fileName);
		file.load();
		file.setProperty(propertyName, WPasswords.encrypt(passPhrase));
		file.store();
	}
}
