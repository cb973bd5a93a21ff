/*
 * Starts the ops server once for the class with a stored OpsKey and checks its guard on commands.
 * A command signed by SendOpsCommand or SignOpsCmd is answered. An unsigned request, a signed one
 * whose query was changed afterwards, and a setrootpass carrying the wrong passphrase are all
 * refused with 403. One test also sends a command through ShutdownCommandThread.
 */
package com.obbenor.woodstock.ops.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TestKeys;
import com.obbenor.security.opsutilities.OpsSymmetric;
import com.obbenor.woodstock.ops.SendOpsCommand;
import com.obbenor.woodstock.workflow.services.SignOpsCmd;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.util.Base64;
import java.util.Hashtable;

import javax.crypto.Cipher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ops server started as OpsServer.main writes its URL file, answers a command signed
 * with the system key OpsKey through the node's ops object (NoAppOps) and refuses an unsigned one.
 */
public class OpsServerCommandTest {

	private static String url;

	@BeforeClass
	public static void startOpsServer() throws Exception {
		url = TestOpsServer.start("ops-test-passphrase");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		PrivateKeyInfo.delete(null, TestOpsServer.oid);
	}

	@Test
	public void aSignedCommandIsAnsweredAndAnUnsignedOneRefused() throws Exception {
		// The URL read from the server's URL file names the loopback address.
		assertTrue(url, url.startsWith("http://127.0.0.1:"));
		String reply = SendOpsCommand.sendCommand(url, "GETSYSTEMTIME", "node1", false, new Hashtable(), false, true);
		assertTrue(reply, reply.startsWith("SystemTime: "));
		// The same command without any signature parameters.
		HttpURLConnection c = (HttpURLConnection) new URL(url + "GETSYSTEMTIME?name=node1").openConnection();
		assertEquals(HttpURLConnection.HTTP_FORBIDDEN, c.getResponseCode());
	}

	@Test
	public void aSignedCommandWhoseParametersWereChangedIsRefused() throws Exception {
		// Signs the query string, and the result is appended to the base URL unchanged.
		String signed = SignOpsCmd.SignOpsCmd("GETSYSTEMTIME?name=node1");
		assertEquals(HttpURLConnection.HTTP_OK, ((HttpURLConnection) new URL(url + signed).openConnection()).getResponseCode());
		// Only the node name changes and the signature stays, so the 403 shows the signature
		// covers the parameters.
		HttpURLConnection c = (HttpURLConnection) new URL(url + signed.replace("name=node1", "name=node2")).openConnection();
		assertEquals(HttpURLConnection.HTTP_FORBIDDEN, c.getResponseCode());
	}

	@Test
	public void aPassphraseThatOpensNoSystemKeyIsNotSet() throws Exception {
		// A client key pair and a self-signed certificate, sent base64 as getsymkey's id, so the
		// server can return a symmetric key encrypted to that certificate.
		KeyPair kp = TestKeys.rsa();
		String cert = Base64.getEncoder().encodeToString(TestKeys.selfSigned("client", kp).getEncoded());
		String key64 = com.obbenor.woodstock.util.URL.fetch(url + "getsymkey?id=" + URLEncoder.encode(cert, "US-ASCII")).resp_body;
		// The reply is decoded with the MIME decoder, which skips line breaks, and decrypted with
		// RSA-OAEP SHA-256 and the client's private key.
		Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
		rsa.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		byte[] key = rsa.doFinal(Base64.getMimeDecoder().decode(key64.trim()));
		byte[] iv = OpsSymmetric.generateIV();
		// Encrypts a wrong passphrase under the symmetric key with a fresh IV. Both are sent
		// base64 and URL-encoded.
		byte[] rph = OpsSymmetric.doSymmetric(key, iv, "not-the-passphrase".getBytes("US-ASCII"));
		HttpURLConnection c = (HttpURLConnection) new URL(url + "setrootpass?iv=" + URLEncoder.encode(Base64.getEncoder().encodeToString(iv), "US-ASCII")
				+ "&rph=" + URLEncoder.encode(Base64.getEncoder().encodeToString(rph), "US-ASCII")).openConnection();
		assertEquals(HttpURLConnection.HTTP_FORBIDDEN, c.getResponseCode());
		// The refusal leaves the root passphrase set by TestOpsServer.start unchanged.
		assertEquals("ops-test-passphrase", new String(PrivateKeyInfo.getRootPassphrase(), "US-ASCII"));
	}

	@Test
	public void aCommandSentToAnotherNodesOpsServerIsTaken() throws Exception {
		ShutdownCommandThread t = new ShutdownCommandThread(url, "GETSYSTEMTIME?name=node1");
		// run() is called directly on this thread, so the response is ready when it returns.
		t.run();
		assertTrue(t.getResponse(), t.getResponse().startsWith("SystemTime: "));
	}
}
