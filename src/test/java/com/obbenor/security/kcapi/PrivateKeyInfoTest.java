/*
 * Adds a system key, renames its CERTS_AND_PRI_KEY row by SQL to the name plus a timestamp-style
 * suffix, and expects the lookup by the new name to return the same private key. The root
 * passphrase is set first, and the key is deleted in finally.
 */
package com.obbenor.security.kcapi;

import static org.junit.Assert.assertEquals;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.security.KeyPair;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

/**
 * A system key renamed in CERTS_AND_PRI_KEY (as the installer renames old OpsKey rows to
 * OpsKey_yyyyMMddHHmm) still opens under its passphrase.
 */
public class PrivateKeyInfoTest {

	@Test
	public void aRenamedKeyOpensUnderItsPassphrase() throws Exception {
		PrivateKeyInfo.setRootPassphrase("test-passphrase".getBytes("US-ASCII"));
		String name = "renamedkey-" + System.nanoTime();
		KeyPair kp = TestKeys.rsa();
		String oid = PrivateKeyInfo.add(null, name, "System Administrator", TestKeys.selfSigned(name, kp), kp.getPrivate(), "sp", "kp");
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("UPDATE CERTS_AND_PRI_KEY SET NAME = ? WHERE OBJECT_ID = ?");
			// The row is picked by the object id that add returned, so only its name changes and
			// the stored key data stays as written.
			ps.setString(1, name + "_202612171200");
			ps.setString(2, oid);
			ps.executeUpdate();
			ps.close();
			assertEquals(kp.getPrivate(), PrivateKeyInfo.getInstanceByName(null, name + "_202612171200").getPrivateKey());
		} finally {
			JDBCService.freeConnection(conn);
			PrivateKeyInfo.delete(null, oid);
		}
	}
}
