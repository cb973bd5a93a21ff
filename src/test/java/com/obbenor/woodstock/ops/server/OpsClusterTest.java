/*
 * Runs node1 as a one-node cluster. The noapp set is switched to cluster mode with one-second
 * heartbeat and status-check intervals, a registry is created, the node's ops object and engine
 * are bound, and then the ops server starts. The two subclasses record what reaches the node, the
 * token holder and the cache cleared, in static volatile fields that the tests poll. Test methods
 * run sorted by name, so the a to f prefixes fix their order. The later tests therefore run after
 * the first has registered node1 and seen it take the token.
 */
package com.obbenor.woodstock.ops.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;
import com.obbenor.woodstock.workflow.engine.WorkFlowEngineRMIImpl;

import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The ops server of a cluster (cluster=true) with node1's ops object and engine bound in a
 * registry of this JVM: the node's row in OPS_NODE_INFO and the heartbeat that makes it
 * available, takes the token and tells the engine; OpsProxy clears a cache on the node; the
 * adapter, queue, logger, pool refresh, JDBC tracking and tuning commands reach the node; schedules,
 * locks and the node's status are kept in the database.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OpsClusterTest {

	private static String url;
	/**
	 * Written on an RMI call thread and read on the test thread, hence volatile.
	 */
	private static volatile String tokenNode;
	private static volatile String cleared;

	/**
	 * Records the node name passed to setTokenNode after the base class has handled it.
	 */
	static class Engine extends WorkFlowEngineRMIImpl {
		public void setTokenNode(String nodeName) {
			super.setTokenNode(nodeName);
			tokenNode = nodeName;
		}
	}

	/**
	 * Records the cache name that reaches the node, then lets the base class clear it.
	 */
	static class NodeOps extends OpsServerRMINoApp {
		public String clearCache(String cacheName) throws java.rmi.RemoteException {
			cleared = cacheName;
			return super.clearCache(cacheName);
		}
	}

	@BeforeClass
	public static void startCluster() throws Exception {
		// the cluster of this test is node1 alone
		java.sql.Connection conn = com.obbenor.woodstock.util.frame.jdbc.Conn.getConnection();
		// Deletes every node row so node1 is the only node present. The pooled connection is
		// handed back right after.
		conn.createStatement().executeUpdate("DELETE FROM OPS_NODE_INFO");
		com.obbenor.woodstock.util.frame.jdbc.Conn.freeConnection(conn);
		// The cluster settings are put in place before the node and the ops server start.
		Manager.setProperty("noapp", "cluster", "true");
		Manager.setProperty("noapp", "heartbeat", "1");
		Manager.setProperty("noapp", "nodeStatusCheckInterval", "1");
		int rmi = TestOpsServer.freePort();
		LocateRegistry.createRegistry(rmi);
		Manager.setProperty("noapp", "jnprmiport", "" + rmi);
		new NodeOps().startup("ops", new Hashtable());
		// The engine is exported on any free port (0) and bound under WorkFlowEngineRMI.
		JNDIService.rebindRMI("WorkFlowEngineRMI", UnicastRemoteObject.exportObject(new Engine(), 0));
		url = TestOpsServer.start("cluster-pass");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		PrivateKeyInfo.delete(null, TestOpsServer.oid);
	}

	private static String send(String cmd, String... parms) throws Exception {
		return TestOpsServer.send(url, cmd, parms);
	}

	private static OpsNodeInfo node1() {
		// Returns null both before any node info exists and when node1 has no entry, so callers
		// can poll it.
		java.util.HashMap m = OpsServer.getAllNodesInfo();
		return m == null ? null : (OpsNodeInfo) m.get("node1");
	}

	@Test
	public void aHeartbeatMakesTheRegisteredNodeAvailableAndGivesItsEngineTheToken() throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds, for node1's row to appear.
		for (int i = 0; i < 100 && node1() == null; i++)
			Thread.sleep(100);
		// Before REGISTER the node only reports that it is starting.
		assertEquals("OPS_STARTING", node1().extendedStatus);
		assertEquals("success", send("REGISTER"));
		// Waits up to 200 times 100 ms, about 20 seconds, for a heartbeat to give node1's engine
		// the token.
		for (int i = 0; i < 200 && tokenNode == null; i++)
			Thread.sleep(100);
		assertEquals("node1", tokenNode);
		OpsNodeInfo ni = node1();
		// nodeStatus holds the numeric run level, so it is compared through getRunLevel.
		assertEquals(OpsNodeInfo.getRunLevel("OPS_AVAILABLE"), ni.nodeStatus);
		assertEquals("OPS_AVAILABLE: Active", ni.extendedStatus);
		assertEquals(1, ni.token);
	}

	@Test
	public void bOpsProxyClearsTheCacheOnEveryAvailableNode() throws Exception {
		// OpsProxy is run through its main with the cache name as its only argument, and the
		// NodeOps override records what arrived.
		OpsProxy.main(new String[] { "b4cache" });
		assertEquals("b4cache", cleared);
	}

	@Test
	public void cAdapterQueueAndLoggerCommandsReachTheNode() throws Exception {
		String adapter = send("LISTADAPTERS").split("\n")[0];
		assertTrue(send("STARTADAPTER", "id", adapter).startsWith("Started adapter"));
		assertTrue(send("LISTACTIVEADAPTERS").contains("<Adapter name=\"" + adapter + "\"/>"));
		assertTrue(send("STOPADAPTER", "id", adapter).startsWith("Stopped adapter"));
		// After a stop, the adapter's operational status reads -1.
		assertTrue(send("ADAPTERSTATUS", "id", adapter).contains("OPERATIONAL_STATUS=\"-1\""));
		// A second stop finds no running adapter of that name.
		assertTrue(send("STOPADAPTER", "id", adapter).startsWith("No adapter"));
		assertTrue(send("GETQUEUEDEPTH").contains("<QUEUEDEPTH server=\"node1\">0</QUEUEDEPTH>"));
		assertEquals("Queue 4 blocked", send("BLOCKQUEUE", "id", "4"));
		// Reads queue 4's status straight from the pool manager, which must be 8 after the block.
		assertEquals(8, com.obbenor.woodstock.workflow.queue.WorkFlowThreadPoolManager.getStatus("4"));
		assertEquals("Queue 4 unblocked", send("UNBLOCKQUEUE", "id", "4"));
		assertTrue(send("STARTADAPTER", "id", adapter).startsWith("Started adapter"));
		// Only the adapter started just above is running, so the count is 1.
		assertEquals("Stopped 1 adapters", send("STOPALLADAPTERS"));
		send("SETLOGGERLEVEL", "logger_name", "wflogger", "logger_level", "ERROR");
		assertEquals("ERROR", send("GETLOGGERLEVEL", "logger_name", "wflogger"));
	}

	@Test
	public void dPoolRefreshClosesHeldConnectionsWhenGivenBackAndTrackingNamesTheirHolder() throws Exception {
		assertEquals("true", send("PRETESTREFRESHPOOL", "poolname", "mysqlPool"));
		send("ENABLEJDBCTRACKING");
		// The connection is taken from the pool on the test thread, so tracking names this thread
		// as its holder.
		com.obbenor.woodstock.util.frame.jdbc.ConnectionWrapper held = com.obbenor.woodstock.util.frame.pool.PoolManager.getPool("mysqlPool").getConnection();
		try {
			assertTrue(send("GETJDBCTRACKINGINFO").contains("mysqlPool: held by " + Thread.currentThread().getName()));
			assertEquals("true", send("REFRESHPOOL", "poolname", "mysqlPool"));
			// A refresh leaves a connection that is still on loan open.
			assertTrue(!held.getWrappedConnection().isClosed());
		} finally {
			com.obbenor.woodstock.util.frame.pool.PoolManager.getPool("mysqlPool").freeConnection(held);
			// Tracking is switched off in finally, so a failed assertion does not leave it on for
			// the tests that follow.
			send("DISABLEJDBCTRACKING");
		}
		// Once given back after the refresh, the connection is closed.
		assertTrue(held.getWrappedConnection().isClosed());
		assertEquals("true", send("POSTTESTREFRESHPOOL", "poolname", "mysqlPool"));
	}

	@Test
	public void eTuningParamsSetOnANodeAreReadBack() throws Exception {
		try {
			assertEquals("Set 1 tuning parameters on node1",
					send("SETTUNINGPARAMS", "tuningparamsxml", "<TUNINGPARAMS><PARAM name=\"b.tuning.test\" value=\"7\"/></TUNINGPARAMS>"));
			assertTrue(send("GETTUNINGPARAMS").contains("<PARAM name=\"b.tuning.test\" value=\"7\"/>"));
		} finally {
			// The parameter ends up as a row in TUNING_PROPERTIES, which is deleted by its key
			// whether or not the asserts passed.
			java.sql.Connection conn = com.obbenor.woodstock.util.frame.jdbc.Conn.getConnection();
			java.sql.PreparedStatement ps = conn.prepareStatement("DELETE FROM TUNING_PROPERTIES WHERE PROPERTY_KEY = ?");
			ps.setString(1, "b.tuning.test");
			ps.executeUpdate();
			com.obbenor.woodstock.util.frame.jdbc.Conn.freeConnection(conn);
		}
	}

	/**
	 * Runs one statement with string parameters bound in order. It returns the first column of the
	 * first row for a query, or null for an update or an empty result.
	 */
	private static String sql(String statement, String... values) throws Exception {
		java.sql.Connection conn = com.obbenor.woodstock.util.frame.jdbc.Conn.getConnection();
		try (java.sql.PreparedStatement ps = conn.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++)
				ps.setString(i + 1, values[i]);
			// execute returns false when the statement yields an update count instead of a result
			// set.
			if (!ps.execute())
				return null;
			java.sql.ResultSet rs = ps.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			com.obbenor.woodstock.util.frame.jdbc.Conn.freeConnection(conn);
		}
	}

	@Test
	public void fSchedulesLocksAndTheNodeRowAreKeptInTheDatabase() throws Exception {
		// SCHEDULE is emptied first, so the counts below cover exactly the one ACTIVE row inserted
		// next.
		sql("DELETE FROM SCHEDULE");
		sql("INSERT INTO SCHEDULE (SCHEDULEID, SERVICENAME, STATUS) VALUES ('b.s1', 'BPFaultLogService', 'ACTIVE')");
		// Two locks on node1, so the max_locks=1 limit can be seen cutting the list after b.l1.
		sql("INSERT INTO LOCKS (LOCK_RESOURCE, LOCKER, NODE) VALUES ('b.l1', 'me', 'node1'), ('b.l2', 'me', 'node1')");
		try {
			assertEquals("node1: stopped 1 schedules", send("STOPSCHEDULER"));
			assertEquals("STOPPED", sql("SELECT STATUS FROM SCHEDULE WHERE SCHEDULEID = ?", "b.s1"));
			assertEquals("node1: started 1 schedules", send("STARTSCHEDULES"));
			// A second start finds nothing left stopped, so the count is 0.
			assertEquals("node1: started 0 schedules", send("STARTSCHEDULES"));
			String locks = send("LISTINMEMLOCKS", "max_locks", "1");
			assertTrue(locks.contains("resource=\"b.l1\"") && !locks.contains("b.l2"));
			// The new extended status is written to node1's row in OPS_NODE_INFO and read back by
			// SQL.
			assertEquals("node1: OPS_SAFEMODE: Unavailable", send("MARKNODEUNAVAILABLE"));
			assertEquals("OPS_SAFEMODE: Unavailable", sql("SELECT EXTENDED_STATUS FROM OPS_NODE_INFO WHERE NODE_NAME = ?", "node1"));
			assertEquals("node1: OPS_AVAILABLE: Active", send("MARKNODEAVAILABLE"));
			assertEquals("Queue 4 drained", send("DRAINQUEUE", "id", "4"));
			assertEquals("Queue 4 unblocked", send("UNBLOCKQUEUE", "id", "4"));
			assertTrue(send("MESSAGE", "id", "5", "message", "hello").contains("<message>Logged message 5 on node1</message>"));
		} finally {
			// Both deletes run even on failure, and only the locks with the test's b.l prefix are
			// removed.
			sql("DELETE FROM SCHEDULE");
			sql("DELETE FROM LOCKS WHERE LOCK_RESOURCE LIKE 'b.l%'");
		}
	}
}
