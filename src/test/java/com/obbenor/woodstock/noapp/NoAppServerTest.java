/*
 * Starts the node in a daemon thread once for the class, then plays the ops server's part over
 * RMI. It looks up the node's ops object, sets the root passphrase, adds a self-signed system
 * certificate named in sslCert, and sets the central ops URL, after which the node serves its
 * deploy folder. Ports for HTTP, HTTPS, RMI and the ops URL all come from freePort. Requests are
 * made with redirects off, so a 302 is seen as it is.
 */
package com.obbenor.woodstock.noapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TestKeys;
import com.obbenor.woodstock.ops.server.OpsServerRMI;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;
import com.obbenor.woodstock.workflow.engine.WorkFlowEngineRMI;

import java.security.KeyPair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the node (NoAppServer.main) on free ports with a deploy folder of small wars, hands it
 * the passphrase and the ops URL through its ops object as the ops server does, and checks
 * what it serves over HTTP and HTTPS: the root redirect, the deployed war, and the wars that the
 * selection rules leave out (thick*, warsNotToDeploy, an unlicensed file gateway).
 */
public class NoAppServerTest {

	/**
	 * HTTP port picked in startNode and shared by both tests.
	 */
	private static int http;

	private static int https;

	/**
	 * Id of the system key added for HTTPS, deleted after all tests.
	 */
	private static String keyId;

	@org.junit.AfterClass
	public static void dropKey() throws Exception {
		PrivateKeyInfo.delete(null, keyId);
	}

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed at once so the node
	 * can bind it.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * A minimal war: an empty web.xml and one index.html whose text tells which war answered.
	 */
	private static void war(File file, String page) throws Exception {
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(file))) {
			z.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
			z.write("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"/>".getBytes(StandardCharsets.UTF_8));
			z.putNextEntry(new ZipEntry("index.html"));
			z.write(page.getBytes(StandardCharsets.UTF_8));
		}
	}

	@BeforeClass
	public static void startNode() throws Exception {
		File dir = Files.createTempDirectory("node").toFile();
		File deploy = new File(dir, "deploy");
		deploy.mkdirs();
		war(new File(deploy, "hello.war"), "hello page");
		war(new File(deploy, "ahead.war"), "ahead page");
		// thickclient, skipped and filegateway are each left out by a different rule: the thick
		// name, warsNotToDeploy, and the false licence flag.
		war(new File(deploy, "thickclient.war"), "thick page");
		war(new File(deploy, "skipped.war"), "skipped page");
		war(new File(deploy, "filegateway.war"), "gateway page");
		http = freePort();
		https = freePort();
		File jndi = new File(dir, "jndi.properties");
		int rmi = freePort();
		Files.write(jndi.toPath(), ("java.naming.provider.url=rmi://127.0.0.1:" + rmi).getBytes(StandardCharsets.UTF_8));
		// These Manager settings are all in place before main runs in the thread below.
		Manager.setProperty("noapp", "jnprmiport", "" + rmi);
		// The jndiService entry for this server name points at the file holding the RMI provider
		// URL on the chosen port.
		Manager.setProperty("jndiService", Manager.getProperty("servername"), jndi.getPath());
		Manager.setProperty("noapp", "directory", dir.getPath());
		Manager.setProperty("noapp", "appsvr_port", "" + http);
		Manager.setProperty("noapp", "appsvr_ssl_port", "" + https);
		Manager.setProperty("noapp", "warsNotToDeploy", "skipped");
		Manager.setProperty("noapp", "warsToDeployAhead", "ahead");
		Manager.setProperty("license", "accept.enable.sfg", "false");
		Thread node = new Thread(() -> {
			try {
				NoAppServer.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon thread does not keep the JVM alive after the tests end, since nothing stops
		// main.
		node.setDaemon(true);
		node.start();
		// what the ops server hands the node through its ops object: the passphrase, then its URL
		OpsServerRMI ops = null;
		// Polls up to 300 times, 100 ms apart (about 30 s), until the ops object is bound. If it
		// never is, ops stays null and the next call throws NullPointerException.
		for (int i = 0; i < 300 && ops == null; i++) {
			try {
				ops = (OpsServerRMI) JNDIService.lookupRMI("OpsServer_" + Manager.getProperty("servername"));
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		assertTrue(ops.setRootPassPhrase("node-test-pass"));
		// a system certificate for HTTPS
		String certName = "NodeTest" + System.currentTimeMillis();
		KeyPair kp = TestKeys.rsa();
		keyId = PrivateKeyInfo.add(null, certName, "admin", TestKeys.selfSigned("127.0.0.1", kp), kp.getPrivate(), "sp", "kp");
		Manager.setProperty("noapp", "sslCert", certName);
		// The central ops URL uses a port that was just found free.
		ops.setCentralOpsURL("http://127.0.0.1:" + freePort() + "/");
		// Waits up to 600 × 100 ms, about 60 s, until /hello/ answers 200; status gives -1 while
		// connections are refused. The loop ends without failing if that never happens.
		for (int i = 0; i < 600 && status("http://127.0.0.1:" + http + "/hello/") != 200; i++) {
			Thread.sleep(100);
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so callers see the 302 and its Location header.
		c.setInstanceFollowRedirects(false);
		return c;
	}

	/**
	 * Any connection failure maps to -1, which the start-up wait treats as not ready.
	 */
	private static int status(String url) {
		try {
			return open(url).getResponseCode();
		} catch (Exception e) {
			return -1;
		}
	}

	private static String body(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void servesTheRootRedirectAndADeployedWarOverHttpAndHttps() throws Exception {
		HttpURLConnection root = open("http://127.0.0.1:" + http + "/");
		assertEquals(302, root.getResponseCode());
		assertEquals("http://127.0.0.1:" + http + Manager.getProperty("noapp", "rootRedirect"), root.getHeaderField("Location"));
		assertEquals("hello page", body(open("http://127.0.0.1:" + http + "/hello/")));

		SSLContext ctx = SSLContext.getInstance("TLS");
		// The trust manager accepts any server certificate and the host name verifier below
		// accepts any name, so the node's self-signed certificate passes the handshake.
		ctx.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) {
			}

			public void checkServerTrusted(X509Certificate[] c, String a) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		HttpsURLConnection s = (HttpsURLConnection) open("https://127.0.0.1:" + https + "/hello/");
		s.setSSLSocketFactory(ctx.getSocketFactory());
		s.setHostnameVerifier((h, ss) -> true);
		assertEquals(200, s.getResponseCode());
		assertTrue(s.getServerCertificates().length > 0);
		assertEquals("hello page", body(s));

		// the services controller, started last, binds the engine for other JVMs
		Object engine = null;
		// Polls up to 100 × 100 ms for the engine binding.
		for (int i = 0; i < 100 && engine == null; i++) {
			try {
				engine = JNDIService.lookupRMI("WorkFlowEngineRMI");
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		assertTrue(engine instanceof WorkFlowEngineRMI);
	}

	@Test
	public void deploysAheadWarsAndLeavesOutThickSkippedAndUnlicensedWars() throws Exception {
		assertEquals("ahead page", body(open("http://127.0.0.1:" + http + "/ahead/")));
		// Wars that are left out answer 302, like unknown paths. The file gateway answers 200 with
		// the licence notice because its flag was set to false before start-up.
		assertEquals(302, status("http://127.0.0.1:" + http + "/thickclient/"));
		assertEquals(302, status("http://127.0.0.1:" + http + "/skipped/"));
		HttpURLConnection gw = open("http://127.0.0.1:" + http + "/filegateway/");
		assertEquals(200, gw.getResponseCode());
		assertTrue(body(gw).contains("license.accept.enable.sfg"));
	}
}
