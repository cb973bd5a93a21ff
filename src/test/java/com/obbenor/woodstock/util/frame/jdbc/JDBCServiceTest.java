/*
 * Runs against pools named in the instance's configuration: dbNoTransPool through Conn and
 * mysqlPool through JDBCService. Comparing PoolManager.getSize before and after shows whether a
 * connection went back to the pool. The JDBCOutputStreamWrapper tests use a reference longer than
 * its column, so every insert fails, and each checks that the count is unchanged after the
 * IOException. Temporary tables live only in the session that made them, so they vanish with it.
 */
package com.obbenor.woodstock.util.frame.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import com.obbenor.woodstock.util.frame.pool.PoolManager;

import org.junit.Test;

/**
 * Pooled connections and named SQL from the laid-out instance, against MariaDB on 127.0.0.1.
 */
public class JDBCServiceTest {

	@Test
	public void aPooledConnectionRunsANamedStatement() throws Exception {
		Connection conn = Conn.getConnection("dbNoTransPool");
		try {
			try (Statement st = conn.createStatement()) {
				// This temporary DOCUMENT table hides any real table of that name for this session
				// only, so checkGUIDS sees just the two rows inserted next.
				st.execute("CREATE TEMPORARY TABLE DOCUMENT (DOC_ID VARCHAR(255))");
				st.execute("INSERT INTO DOCUMENT VALUES ('otherhost:1'), ('thishost:2')");
			}
			// With thishost:% bound, the first row is otherhost:1, the id outside that host's
			// prefix.
			String sql = JDBCService.getNamedSQL(conn, "checkGUIDS");
			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				ps.setString(1, "thishost:%");
				try (ResultSet rs = ps.executeQuery()) {
					assertTrue(rs.next());
					assertEquals("otherhost:1", rs.getString(1));
				}
			}
			assertEquals(4, JDBCService.getProps("dbNoTransPool").getDbVendor());
		} finally {
			Conn.freeConnection(conn, "dbNoTransPool");
		}
	}

	@Test
	public void aFreedConnectionIsHandedOutAgainWithItsWorkRolledBack() throws Exception {
		Connection first = JDBCService.getConnection("mysqlPool");
		// The size is read while first is out and read again while again is out; equal values mean
		// no extra connection was opened.
		int inUse = PoolManager.getSize("mysqlPool");
		// With autocommit off the insert stays uncommitted; after the connection is freed and
		// taken again, autocommit is true and T is empty, so the work was rolled back. T still
		// exists, which shows it is the same session.
		first.setAutoCommit(false);
		try (Statement st = first.createStatement()) {
			st.execute("CREATE TEMPORARY TABLE T (N INT)");
			st.execute("INSERT INTO T VALUES (1)");
		}
		JDBCService.freeConnection("mysqlPool", first);
		Connection again = JDBCService.getConnection("mysqlPool");
		try {
			// unwrap compares the underlying connections, since the pool may hand out a new
			// wrapper around the same one.
			assertSame(unwrap(first), unwrap(again));
			assertTrue(again.getAutoCommit());
			try (Statement st = again.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM T")) {
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
			assertEquals(inUse, PoolManager.getSize("mysqlPool"));
		} finally {
			JDBCService.freeConnection("mysqlPool", again);
		}
	}

	private static Connection unwrap(Connection c) throws Exception {
		return c.unwrap(Connection.class);
	}

	@Test
	public void unknownPoolsAndStatementsAreRefused() throws Exception {
		try {
			JDBCService.getConnection("noSuchPool");
			fail("a connection of an unknown pool");
		} catch (JDBCConnectionException expected) {
		}
		Connection conn = JDBCService.getConnection();
		try {
			JDBCService.getNamedSQL(conn, "noSuchStatement");
			fail("SQL for an unknown name");
		} catch (JDBCConnectionException expected) {
		} finally {
			// Freed in finally so the default connection goes back to the pool when getNamedSQL
			// throws as expected.
			JDBCService.freeConnection(conn);
		}
	}

	// longer than the REFERENCE_TABLE column, so every page insert fails
	private static final String TOO_LONG_REFERENCE = "r".repeat(300);

	@Test
	public void aFailedLargeWriteGivesBackTheConnectionItTook() throws Exception {
		int inUse = PoolManager.getSize("mysqlPool");
		JDBCOutputStreamWrapper out = new JDBCOutputStreamWrapper(JDBCBlobTable.CONFIGURATION_DATA, TOO_LONG_REFERENCE);
		try {
			// One 20000-byte write goes to the table at once and fails.
			out.write(new byte[20000]);
			fail("a large write to a bad reference");
		} catch (IOException expected) {
		}
		assertEquals(inUse, PoolManager.getSize("mysqlPool"));
		out = new JDBCOutputStreamWrapper(JDBCBlobTable.CONFIGURATION_DATA, TOO_LONG_REFERENCE);
		// 6000 bytes are accepted without error, and the next 5000 overflow the buffer into a
		// failing insert.
		out.write(new byte[6000]);
		try {
			out.write(new byte[5000]);
			fail("a buffer overflow to a bad reference");
		} catch (IOException expected) {
		}
		assertEquals(inUse, PoolManager.getSize("mysqlPool"));
	}

	@Test
	public void aFailedCloseGivesBackTheConnectionItTook() throws Exception {
		int inUse = PoolManager.getSize("mysqlPool");
		JDBCOutputStreamWrapper out = new JDBCOutputStreamWrapper(JDBCBlobTable.CONFIGURATION_DATA, TOO_LONG_REFERENCE);
		// The 10 bytes stay buffered until close writes them, so the failure surfaces from close.
		out.write(new byte[10]);
		try {
			out.close();
			fail("a close to a bad reference");
		} catch (IOException expected) {
		}
		assertEquals(inUse, PoolManager.getSize("mysqlPool"));
	}
}
