/*
 * Calls NoAppOps directly against OPS_NODE_INFO and LOCKS, using rows with made-up node names that
 * are deleted before and after each test. The token test first clears every TOKEN in the table so
 * only its own rows count. The lock test inserts one lock with each CLEAR_ON_STARTUP value. The
 * ping test points the RMI port at a socket that has just been closed.
 */
package com.obbenor.woodstock.ops.noapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.Conn;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The cluster operations the ops server's heartbeat hands to the node's ops class: the token of
 * OPS_NODE_INFO goes to one node only, a failed node's locks are released by their start-up flag,
 * and a node that does not answer has no ping.
 */
public class NoAppOpsClusterTest {

	private final NoAppOps ops = new NoAppOps();

	/**
	 * Returns the first column of the first row, or -1 when there is no row.
	 */
	private static int intQuery(Connection conn, String sql) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery(sql);
		return rs.next() ? rs.getInt(1) : -1;
	}

	@Test
	public void theTokenIsTakenOnlyWhenNoOtherNodeHoldsIt() throws Exception {
		Connection conn = Conn.getConnection();
		try {
			conn.createStatement().executeUpdate("DELETE FROM OPS_NODE_INFO WHERE NODE_NAME IN ('btok1', 'btok2')");
			// Every node's token is reset to 0, rows of other nodes included, so only btok2 holds
			// one.
			conn.createStatement().executeUpdate("UPDATE OPS_NODE_INFO SET TOKEN = 0");
			conn.createStatement().executeUpdate("INSERT INTO OPS_NODE_INFO (NODE_NAME, TOKEN, NODE_STATUS) VALUES ('btok1', 0, 200), ('btok2', 1, 0)");
			// While btok2 holds the token and no failed node is given, btok1 cannot take it.
			// Naming btok2 as failed lets btok1 take it, and btok2's token drops to 0.
			assertFalse(ops.lockAndAcquireToken("btok1", null));
			OpsNodeInfo failed = new OpsNodeInfo();
			failed.nodeName = "btok2";
			assertTrue(ops.lockAndAcquireToken("btok1", failed));
			assertEquals(1, intQuery(conn, "SELECT TOKEN FROM OPS_NODE_INFO WHERE NODE_NAME = 'btok1'"));
			assertEquals(0, intQuery(conn, "SELECT TOKEN FROM OPS_NODE_INFO WHERE NODE_NAME = 'btok2'"));
		} finally {
			conn.createStatement().executeUpdate("DELETE FROM OPS_NODE_INFO WHERE NODE_NAME IN ('btok1', 'btok2')");
			Conn.freeConnection(conn);
		}
	}

	@Test
	public void aFailedNodeLosesItsStartupLocksAndOnlyThose() throws Exception {
		Connection conn = Conn.getConnection();
		try {
			conn.createStatement().executeUpdate("DELETE FROM LOCKS WHERE NODE = 'blocknode'");
			conn.createStatement().executeUpdate("INSERT INTO LOCKS (LOCK_RESOURCE, LOCKER, NODE, CLEAR_ON_STARTUP) VALUES ('bres1', 'b', 'blocknode', 1), ('bres2', 'b', 'blocknode', 0)");
			// With "1" as the third argument, only bres1 (flagged 1) is released and bres2 stays.
			// A repeat finds nothing and returns false, and the two-argument form then releases
			// the rest.
			assertTrue(ops.releaseLock("node1", "blocknode", "1"));
			assertEquals(1, intQuery(conn, "SELECT COUNT(*) FROM LOCKS WHERE NODE = 'blocknode'"));
			assertFalse(ops.releaseLock("node1", "blocknode", "1"));
			assertTrue(ops.releaseLock("node1", "blocknode"));
			assertEquals(0, intQuery(conn, "SELECT COUNT(*) FROM LOCKS WHERE NODE = 'blocknode'"));
		} finally {
			conn.createStatement().executeUpdate("DELETE FROM LOCKS WHERE NODE = 'blocknode'");
			Conn.freeConnection(conn);
		}
	}

	@Test
	public void aNodeThatDoesNotAnswerHasNoPing() throws Exception {
		// The socket is closed when the block ends, so nothing in this process listens on that
		// port when ping runs.
		try (ServerSocket s = new ServerSocket(0)) {
			Manager.setProperty("noapp", "jnprmiport", "" + s.getLocalPort());
		}
		assertNull(ops.ping("node1"));
	}
}
