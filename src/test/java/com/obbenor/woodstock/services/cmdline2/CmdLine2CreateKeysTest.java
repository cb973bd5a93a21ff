/*
 * Two tests call CmdLine2CreateKeys.main with "Yes" under root passphrases set on PrivateKeyInfo.
 * One stores an extra key under one passphrase, switches to another, and expects no cla2auth key
 * to be made. The other opens the key store that main writes and compares its entries with the
 * stored keys cla2ssl and cla2auth, then deletes both the keys and the store.
 */
package com.obbenor.woodstock.services.cmdline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TestKeys;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;

import org.junit.Test;

/**
 * CmdLine2CreateKeys Yes makes the two command-line-2 keys under the system passphrase and
 * writes the key store, which opens with the store password the properties file names.
 */
public class CmdLine2CreateKeysTest {

	@Test
	public void aPassphraseThatTheSystemKeysRefuseMakesNoKey() throws Exception {
		// Storing otherkey under right-pass and then switching to wrong-pass leaves a stored key
		// that the current passphrase does not match; main must then create no cla2auth key. The
		// finally block removes otherkey by its id.
		PrivateKeyInfo.setRootPassphrase("right-pass".getBytes(StandardCharsets.US_ASCII));
		KeyPair kp = TestKeys.rsa();
		String oid = PrivateKeyInfo.add(null, "otherkey", "admin", TestKeys.selfSigned("otherkey", kp), kp.getPrivate(), "sp", "kp");
		try {
			PrivateKeyInfo.setRootPassphrase("wrong-pass".getBytes(StandardCharsets.US_ASCII));
			CmdLine2CreateKeys.main(new String[] { "Yes" });
			assertTrue(PrivateKeyInfo.listWhere(null, "NAME = ?", "cla2auth", null).isEmpty());
		} finally {
			PrivateKeyInfo.delete(null, oid);
		}
	}

	@Test
	public void theKeysAndTheKeyStoreAreMadeAgain() throws Exception {
		PrivateKeyInfo.setRootPassphrase("cl2-test-passphrase".getBytes(StandardCharsets.US_ASCII));
		CmdLine2CreateKeys.main(new String[] { "Yes" });
		CmdLine2CreateKeys keys = new CmdLine2CreateKeys();
		try {
			// The configured store password is kept encrypted with a CRYPTED: prefix, so the file
			// is opened with defaultKeystorePassword, which also unlocks the private key entry.
			assertTrue(keys.keystorePassword, keys.keystorePassword.startsWith("CRYPTED:"));
			KeyStore ks = KeyStore.getInstance("JKS");
			char[] pass = keys.defaultKeystorePassword.toCharArray();
			FileInputStream in = new FileInputStream(keys.keystoreLocation);
			try {
				ks.load(in, pass);
			} finally {
				in.close();
			}
			PrivateKey ssl = PrivateKeyInfo.getInstanceByName(null, "cla2ssl").getPrivateKey();
			// The private key in the store must equal the one saved as cla2ssl, and cla2auth must
			// appear as a certificate equal to the stored one.
			assertEquals(ssl, ks.getKey("cla2ssl", pass));
			assertEquals(PrivateKeyInfo.getInstanceByName(null, "cla2auth").getCertificate(), ks.getCertificate("cla2auth"));
			assertNotNull(ks.getCertificate("cla2ssl"));
		} finally {
			// Removing the keys and the key store file in finally lets the test make them again on
			// its next run.
			keys.delete();
			keys.deleteKeystore();
		}
	}
}
