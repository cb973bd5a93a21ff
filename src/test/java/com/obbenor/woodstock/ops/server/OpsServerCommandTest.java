package com.obbenor.woodstock.ops.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.woodstock.ops.SendOpsCommand;

import java.io.File;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B1-B3: the ops server started as OpsServer.main writes its URL file, answers a command signed
 * with the system key OpsKey through the node's ops object (NoAppOps) and refuses an unsigned one.
 */
public class OpsServerCommandTest {

	private static String oid;
	private static String url;

	@BeforeClass
	public static void startOpsServer() throws Exception {
		KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name("CN=OpsKey"),
				BigInteger.ONE, new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L),
				new X500Name("CN=OpsKey"), kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		PrivateKeyInfo.setRootPassphrase("B-test-passphrase".getBytes("US-ASCII"));
		oid = PrivateKeyInfo.add(null, "OpsKey", "System Administrator", cert, kp.getPrivate(), "storepass", "keypass");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		final File urlFile = File.createTempFile("opsserver", ".txt");
		urlFile.delete();
		final String[] args = { "" + port, urlFile.getPath() };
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
		url = new String(Files.readAllBytes(urlFile.toPath()), "ISO-8859-1").trim() + "/";
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		PrivateKeyInfo.delete(null, oid);
	}

	@Test
	public void aSignedCommandIsAnsweredAndAnUnsignedOneRefused() throws Exception {
		assertTrue(url, url.startsWith("http://127.0.0.1:"));
		String reply = SendOpsCommand.sendCommand(url, "GETSYSTEMTIME", "node1", false, new Hashtable(), false, true);
		assertTrue(reply, reply.startsWith("SystemTime: "));
		HttpURLConnection c = (HttpURLConnection) new URL(url + "GETSYSTEMTIME?name=node1").openConnection();
		assertEquals(HttpURLConnection.HTTP_FORBIDDEN, c.getResponseCode());
	}
}
