package com.obbenor.woodstock.ops.server;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TestKeys;
import com.obbenor.woodstock.ops.SendOpsCommand;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Hashtable;

/**
 * For the ops server tests: the system key OpsKey stored under a root passphrase, and OpsServer.main
 * started on a free port of 127.0.0.1.
 */
class TestOpsServer {

	/** The stored OpsKey, to delete after the test. */
	static String oid;

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Stores OpsKey under the passphrase, starts the ops server and answers its URL (ending in /). */
	static String start(String passphrase) throws Exception {
		KeyPair kp = TestKeys.rsa();
		PrivateKeyInfo.setRootPassphrase(passphrase.getBytes("US-ASCII"));
		oid = PrivateKeyInfo.add(null, "OpsKey", "System Administrator", TestKeys.selfSigned("OpsKey", kp), kp.getPrivate(), "storepass", "keypass");
		final File urlFile = File.createTempFile("opsserver", ".txt");
		urlFile.delete();
		final String[] args = { "" + freePort(), urlFile.getPath() };
		Thread t = new Thread(() -> {
			try {
				OpsServer.main(args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 100 && !urlFile.exists(); i++)
			Thread.sleep(200);
		return new String(Files.readAllBytes(urlFile.toPath()), "ISO-8859-1").trim() + "/";
	}

	/** Sends a signed ops command for node1 (parameters as name, value pairs) and answers the reply. */
	static String send(String url, String cmd, String... parms) throws Exception {
		Hashtable p = new Hashtable();
		for (int i = 0; i < parms.length; i += 2)
			p.put(parms[i], parms[i + 1]);
		return SendOpsCommand.sendCommand(url, cmd, "node1", false, p, false, true).trim();
	}
}
