package com.obbenor.security.opsutilities;

import static org.junit.Assert.assertEquals;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.woodstock.util.frame.Manager;

import org.junit.Test;

/**
 * Passwords written in settings: an OBSCURED: or ENCRYPTED: value (as the installer reads
 * jdbc.properties) and an encrypted: value (as a pool reads it) decode through the property
 * encrypter that security.properties names.
 */
public class EncryptionHandlerTest {

	@Test
	public void obscuredAndEncryptedSettingsDecode() throws Exception {
		PrivateKeyInfo.setRootPassphrase("J1-test-passphrase".getBytes("US-ASCII"));
		EncryptionHandler handler = new EncryptionHandler();
		assertEquals("woodstock", handler.decrypt("OBSCURED:d29vZHN0b2Nr"));
		assertEquals("pw", handler.decrypt("ENCRYPTED:" + DBPasswords.encrypt("pw")));
		assertEquals("pw", Manager.getDecryptedProperty("encrypted:" + DBPasswords.encrypt("pw")));
	}
}
