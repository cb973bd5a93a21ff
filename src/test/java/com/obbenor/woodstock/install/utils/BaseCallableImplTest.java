/*
 * Loads BaseCallableImpl by name and drives it through ICallable against the live key store and
 * database. A wrong system passphrase must not validate, and resource checksums in TEMPLATE must
 * follow the ignore flag and the InitDBChecksum flags. Each test creates its own key or TEMPLATE
 * row and removes it in a finally block, so a configured database and key store must be reachable
 * through Conn and PrivateKeyInfo.
 */
package com.obbenor.woodstock.install.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TestKeys;
import com.obbenor.woodstock.install.interfaces.ICallable;
import com.obbenor.woodstock.util.frame.jdbc.Conn;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * What the installer and PassphraseValidator call through ICallable (BaseCallableImpl, loaded
 * by name): the system passphrase check and the resource checksums of TEMPLATE.
 */
public class BaseCallableImplTest {

	private final ICallable cmd = newCallable();

	/**
	 * Loading through Class.forName keeps this class compiled against ICallable only. Any load or
	 * construction failure becomes a RuntimeException, raised by the field initializer when the
	 * test class is instantiated.
	 */
	private static ICallable newCallable() {
		try {
			return (ICallable) Class.forName("com.obbenor.woodstock.install.utils.BaseCallableImpl").getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void aWrongPassphraseDoesNotOpenTheSystemKeys() throws Exception {
		KeyPair kp = TestKeys.rsa();
		// The key is added while the right passphrase is set. The wrong passphrase that follows
		// differs on every run because of System.nanoTime.
		cmd.setPassphrase("callable-right".getBytes("US-ASCII"));
		String oid = PrivateKeyInfo.add(null, "CallableKey", "admin", TestKeys.selfSigned("Callable", kp), kp.getPrivate(), "sp", "kp");
		try {
			cmd.setPassphrase(("callable-wrong-" + System.nanoTime()).getBytes("US-ASCII"));
			assertFalse(cmd.validateSystemPassphrase(""));
		} finally {
			PrivateKeyInfo.delete(null, oid);
		}
	}

	/**
	 * Returns the CHECKSUM of the test row, which is null until a checksum is written. The row
	 * must exist; otherwise getString is called on a cursor with no current row.
	 */
	private static String checksum(Connection conn) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery("SELECT CHECKSUM FROM TEMPLATE WHERE TEMPLATE_NAME = 'callabletpl'");
		rs.next();
		return rs.getString(1);
	}

	@Test
	public void checksumsAreAddedWhereMissingRecomputedOnReinitAndSkippedWhenIgnored() throws Exception {
		// The expected checksum is the lowercase hex SHA-256 of the row's DATA bytes, two digits
		// per byte, 64 characters in all.
		byte[] data = "<xsl:stylesheet/>".getBytes("UTF-8");
		StringBuffer sum = new StringBuffer();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(data))
			sum.append(String.format("%02x", b));
		Connection conn = Conn.getConnection();
		try {
			conn.createStatement().executeUpdate("DELETE FROM TEMPLATE WHERE TEMPLATE_NAME = 'callabletpl'");
			PreparedStatement ps = conn.prepareStatement("INSERT INTO TEMPLATE (TEMPLATE_NAME, TEMPLATE_TYPE, VERSION, DATA) VALUES ('callabletpl', 4, 1, ?)");
			ps.setBytes(1, data);
			ps.executeUpdate();
			cmd.setIgnoreChecksum(true);
			assertEquals(0, cmd.FixMissingDBChecksum(true, false));
			assertNull(checksum(conn));
			cmd.setIgnoreChecksum(false);
			// Across the InitDBChecksum calls, a null checksum stays null with flags (true, true,
			// false, false), and a stale value is kept when the third flag is false. Only with the
			// third flag true is it recomputed to the SHA-256.
			assertEquals(0, cmd.InitDBChecksum("sandbox.cfg", true, true, false, false));
			assertNull(checksum(conn));
			// Once ignore is off, the fix pass fills in the missing checksum.
			assertEquals(0, cmd.FixMissingDBChecksum(true, false));
			assertEquals(sum.toString(), checksum(conn));
			conn.createStatement().executeUpdate("UPDATE TEMPLATE SET CHECKSUM = 'stale' WHERE TEMPLATE_NAME = 'callabletpl'");
			assertEquals(0, cmd.InitDBChecksum("sandbox.cfg", true, false, false, false));
			assertEquals("stale", checksum(conn));
			assertEquals(0, cmd.InitDBChecksum("sandbox.cfg", true, false, true, false));
			assertEquals(sum.toString(), checksum(conn));
		} finally {
			conn.createStatement().executeUpdate("DELETE FROM TEMPLATE WHERE TEMPLATE_NAME = 'callabletpl'");
			Conn.freeConnection(conn);
		}
	}
}
