/*
 * Runs an AppServerMonitor against a loopback socket that it is given as the node's host and port.
 * The socket answers every request with a body of "down". The test then checks the START request
 * the monitor sends: it must carry a new signature in place of the stored sig=old, and a seckey
 * whose time is at or after the test began. TestOpsServer stores the key and starts the ops server
 * first, and the key is deleted at the end.
 */
package com.obbenor.woodstock.ops.server;

import static org.junit.Assert.assertTrue;

import com.obbenor.security.kcapi.PrivateKeyInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * A node that no longer answers ISUP is started again with a START request signed when it is sent,
 * not with the signature it was first started with (which security_timeout has made stale).
 */
public class AppServerMonitorTest {

	@Test
	public void aNodeThatWentDownIsStartedWithASignatureMadeNow() throws Exception {
		TestOpsServer.start("monitor-pass");
		// Port 0 lets the system pick a free port, and backlog 5 leaves room for the monitor's
		// probes to queue before each accept.
		try (ServerSocket ops = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// Each table maps a node name to a raw request line. The stored START holds sig=old,
			// so the assertions below can tell a request signed anew from the stored one.
			Hashtable start = new Hashtable(), isUp = new Hashtable(), started = new Hashtable();
			Vector names = new Vector();
			start.put("node1", "GET /START?name=node1&sig=old&seckey=START%3A1 HTTP/1.0");
			isUp.put("node1", "GET /ISUP?name=node1 HTTP/1.0");
			started.put("node1", "GET /ISUP?name=node1 HTTP/1.0");
			names.add("node1");
			// Taken before the monitor starts, so a seckey made when START is sent carries a time
			// at or after this value.
			long before = System.currentTimeMillis();
			AppServerMonitor m = new AppServerMonitor("ops", start, isUp, started, names, ops.getInetAddress(), ops.getLocalPort());
			// This is the same passphrase that TestOpsServer.start stored OpsKey under above.
			m.setPassPhrase("monitor-pass");
			// The thread is a daemon, so it does not keep the JVM alive after the test.
			m.setDaemon(true);
			m.start();
			String line = "";
			// Every request, ISUP included, is answered "down" until the monitor sends START. If
			// START never comes, this loop stays blocked in accept.
			while (!line.startsWith("GET /START")) {
				try (Socket s = ops.accept()) {
					line = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII")).readLine();
					s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\ndown\n".getBytes("US-ASCII"));
				}
			}
			// Pulls the seckey value out of the request line and URL-decodes it. For example,
			// seckey=START%3A1 becomes START:1.
			String secKey = java.net.URLDecoder.decode(line.replaceAll(".*seckey=([^& ]*).*", "$1"), "UTF-8");
			assertTrue(line, line.startsWith("GET /START?name=node1&sig=") && !line.contains("sig=old"));
			assertTrue(secKey, secKey.startsWith("START:") && Long.parseLong(secKey.substring(6)) >= before);
		} finally {
			PrivateKeyInfo.delete(null, TestOpsServer.oid);
		}
	}
}
