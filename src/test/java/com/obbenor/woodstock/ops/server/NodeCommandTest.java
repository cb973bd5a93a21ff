/*
 * Creates an RMI registry in this JVM, starts node1's OpsServerRMINoApp, and then starts the ops
 * server. Each test then sends signed commands through TestOpsServer.send and checks the node's
 * replies. The static node field is shared by all tests, and the rebind test swaps it. That test
 * rebinds the name OpsServer_node1 to show the ops server looks the node up again.
 */
package com.obbenor.woodstock.ops.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ops server with node1's ops object bound in a registry of this JVM: SERVERSTATUS answers the
 * adapter named, LMREFRESH what the licence manager verifies, LOG without a file the node's own log,
 * and a node object bound anew (a restarted node) is looked up again.
 */
public class NodeCommandTest {

	private static String url;
	private static Registry registry;
	private static OpsServerRMINoApp node = new OpsServerRMINoApp();

	@BeforeClass
	public static void startOpsServer() throws Exception {
		// The registry gets a free port, and the noapp set's jnprmiport points at it before
		// node.startup runs.
		int rmi = TestOpsServer.freePort();
		registry = LocateRegistry.createRegistry(rmi);
		Manager.setProperty("noapp", "jnprmiport", "" + rmi);
		node.startup("ops", new Hashtable());
		// The ops server starts last, after the node object is already bound.
		url = TestOpsServer.start("node-pass");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		PrivateKeyInfo.delete(null, TestOpsServer.oid);
	}

	private static String send(String cmd, String... parms) throws Exception {
		return TestOpsServer.send(url, cmd, parms);
	}

	@Test
	public void serverStatusAnswersTheStateOfTheAdapterNamed() throws Exception {
		// The first line of LISTADAPTERS names the adapter to stop and start, so at least one
		// adapter has to be listed.
		String adapter = send("LISTADAPTERS").split("\n")[0];
		// An unknown adapter name gets a plain reply line rather than an error.
		assertEquals("node1 (NoSuchAdapter): no adapter of that name", send("SERVERSTATUS", "id", "NoSuchAdapter"));
		send("STOPADAPTER", "id", adapter);
		assertEquals("node1 (" + adapter + "): stopped", send("SERVERSTATUS", "id", adapter));
		send("STARTADAPTER", "id", adapter);
		assertEquals("node1 (" + adapter + "): STARTED", send("SERVERSTATUS", "id", adapter));
	}

	@Test
	public void lmRefreshAnswersWhatTheLicenceManagerVerifies() throws Exception {
		assertEquals("Licensed on node1: nothing", send("LMREFRESH"));
	}

	@Test
	public void logWithoutAFileNameIsTheNodesOwnLog() throws Exception {
		LogService.getLogger("systemlogger").log("node log probe");
		String log = send("LOG");
		assertTrue(log, log.contains("node log probe"));
	}

	@Test
	public void aNodeObjectBoundAnewIsLookedUpAgain() throws Exception {
		assertTrue(send("UPTIME").matches("\\d+"));
		OpsServerRMINoApp restarted = new OpsServerRMINoApp();
		// Binds a new object under the node's name and unexports the old one. The second UPTIME
		// can then only be answered if the ops server looks the name up again instead of keeping
		// the first stub.
		registry.rebind("OpsServer_node1", UnicastRemoteObject.exportObject(restarted, 0));
		UnicastRemoteObject.unexportObject(node, true);
		// Keeps the shared field on the object that is still exported.
		node = restarted;
		assertTrue(send("UPTIME").matches("\\d+"));
	}
}
