/*
 * Runs a local HTTP server as the central ops URL, adds an RSA key named OpsKey, and runs
 * definitions with one OpsCommandService step. The server keeps the last request URI in seen. Each
 * test checks what was sent, including its sig parameter, and what came back into the process
 * data. cleanUp removes the key and stops the server.
 */
package com.obbenor.woodstock.workflow.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TestKeys;
import com.obbenor.woodstock.ops.server.OpsServerRMIImpl;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowDef;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A process step sends its ops command, signed with the system key OpsKey, to the central
 * ops URL of the node's ops object, and keeps the reply.
 */
public class OpsCommandServiceTest {

	private static HttpServer http;
	private static String oid;
	private static String seen;

	@BeforeClass
	public static void centralOpsServerAndKey() throws Exception {
		// Port 0 lets the system pick a free port; the URL set below reads it back from
		// getAddress.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			seen = ex.getRequestURI().toString();
			// Paths starting with /BROKEN get status 500 with no body (length -1); any other path
			// gets the fixed time document.
			if (seen.startsWith("/BROKEN")) {
				ex.sendResponseHeaders(500, -1);
				ex.close();
				return;
			}
			byte[] b = "<time>12:00</time>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			OutputStream o = ex.getResponseBody();
			o.write(b);
			o.close();
		});
		http.start();
		KeyPair kp = TestKeys.rsa();
		PrivateKeyInfo.setRootPassphrase("opscmd-test-passphrase".getBytes("US-ASCII"));
		// oid is kept so that cleanUp deletes this same key.
		oid = PrivateKeyInfo.add(null, "OpsKey", "System Administrator", TestKeys.selfSigned("OpsKey", kp), kp.getPrivate(), "storepass", "keypass");
		new OpsServerRMIImpl().setCentralOpsURL("http://127.0.0.1:" + http.getAddress().getPort());
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		PrivateKeyInfo.delete(null, oid);
		http.stop(0);
	}

	private static WorkFlowContext run(String name, String command) throws Exception {
		WorkFlowDef wfd = new WorkFlowDef();
		wfd.setXML("<process name='" + name + "'><sequence><operation><participant name='OpsCommandService'/>"
				+ "<output message='o'>" + (command == null ? "" : "<assign to='opsCommand'>" + command + "</assign>") + "</output>"
				+ "<input message='i'><assign to='.' from='*'/></input></operation></sequence></process>");
		wfd.storeWFD(0, 0, new PrintStream(new ByteArrayOutputStream()), true, false, false, false, false);
		InitialWorkFlowContext iwfc = new InitialWorkFlowContext();
		iwfc.setWorkFlowName(name);
		iwfc.setUserToken("admin");
		iwfc.setDocumentBody("x".getBytes("UTF-8"));
		return iwfc.run();
	}

	@Test
	public void aProcessStepSendsTheSignedCommandAndKeepsTheReply() throws Exception {
		WorkFlowContext wfc = run("HOpsCommand", "GETSYSTEMTIME?name=node1");
		assertEquals(0, wfc.getBasicStatus());
		// The command's own query keeps its place, and sig follows after an ampersand.
		assertTrue(seen, seen.startsWith("/GETSYSTEMTIME?name=node1&sig="));
		assertEquals("12:00", wfc.getWFContent("Response"));
	}

	@Test
	public void noCommandSendsNothingAndAnEmptyReplyFailsTheStep() throws Exception {
		// Cleared so that only a request from this run can set it.
		seen = null;
		WorkFlowContext wfc = run("HOpsCommandNone", null);
		assertNull(seen);
		assertNull(wfc.getWFContent("Response"));
		wfc = run("HOpsCommandBroken", "BROKEN");
		// A command without a query gets sig after a question mark; the 500 reply makes the basic
		// status 1.
		assertTrue(seen, seen.startsWith("/BROKEN?sig="));
		assertEquals(1, wfc.getBasicStatus());
	}
}
