package com.obbenor.security.opsutilities;

import static org.junit.Assert.assertEquals;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCProps;

import java.util.Properties;

import org.junit.Test;

/**
 * Passwords written in settings: an OBSCURED: or ENCRYPTED: value and an encrypted: value decode
 * through the property encrypter that security.properties names, for the installer and for a pool.
 */
public class EncryptionHandlerTest {

	@Test
	public void obscuredAndEncryptedSettingsDecode() throws Exception {
		PrivateKeyInfo.setRootPassphrase("test-passphrase".getBytes("US-ASCII"));
		EncryptionHandler handler = new EncryptionHandler();
		assertEquals("woodstock", handler.decrypt("OBSCURED:d29vZHN0b2Nr"));
		assertEquals("pw", handler.decrypt("ENCRYPTED:" + DBPasswords.encrypt("pw")));
		assertEquals("pw", Manager.getDecryptedProperty("encrypted:" + DBPasswords.encrypt("pw")));
		Properties pools = Manager.getDBProperties();
		for (String key : new String[] { "driver", "url", "user" })
			Manager.setProperty("jdbcService", "obscuredPool." + key, pools.getProperty("mysqlPool." + key));
		Manager.setProperty("jdbcService", "obscuredPool.password", "OBSCURED:d29vZHN0b2Nr");
		new JDBCProps("obscuredPool").connect().close();
	}
}
