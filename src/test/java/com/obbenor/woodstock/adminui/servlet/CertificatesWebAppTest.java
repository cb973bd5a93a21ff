package com.obbenor.woodstock.adminui.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbenor.security.kcapi.GenCertificate;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TestKeys;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Certificates in the admin web app through GetDigiCert and UpdateDigiCert as
 * web.xml maps them: trusted certificates checked in from a PEM and a DER file, listed, searched,
 * exported and deleted; a self-signed system certificate created.
 */
public class CertificatesWebAppTest {

	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// the node sets the system passphrase when it starts; system keys open only with it
		PrivateKeyInfo.setRootPassphrase("certs-test-passphrase".getBytes(StandardCharsets.US_ASCII));
		// Set before the login post so the cookie Login returns is kept and sent on each later
		// request.
		CookieHandler.setDefault(new CookieManager());
		server = new Server();
		// No port is set, so a free one is bound on start; getLocalPort then gives it to base.
		ServerConnector c = new ServerConnector(server);
		c.setHost("127.0.0.1");
		server.addConnector(c);
		// The web app is served from its source directory with its own web.xml mappings under
		// /admin.
		WebAppContext w = new WebAppContext("src/main/webapp/admin", "/admin");
		server.setHandler(w);
		server.start();
		base = "http://127.0.0.1:" + c.getLocalPort() + "/admin/";
		// Asking for the response code makes the login post go out and be answered; the code
		// itself is not checked.
		post("Login", "userid=admin&password=password").getResponseCode();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpURLConnection post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so body reads the post's own reply.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		// Writing to the output stream makes the request a POST with the form text as its body.
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return c;
	}

	private static String body(HttpURLConnection c) throws Exception {
		// Replies of 400 and above are read from the error stream, since getInputStream throws for
		// them.
		return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(),
				StandardCharsets.UTF_8);
	}

	private static String get(String path) throws Exception {
		return body((HttpURLConnection) new URL(base + path).openConnection());
	}

	private static String upload(String path, String file, byte[] data, String... fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=FtestBoundary");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// fields are name and value pairs, even indexes names and odd ones values, each written as
		// its own part before the file.
		for (int i = 0; i < fields.length; i += 2)
			b.write(("--FtestBoundary\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1]
					+ "\r\n").getBytes(StandardCharsets.UTF_8));
		// The file always goes in the part named DERFile, whatever its format, and the closing
		// boundary follows the data.
		b.write(("--FtestBoundary\r\nContent-Disposition: form-data; name=\"DERFile\"; filename=\"" + file
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		b.write(data);
		b.write("\r\n--FtestBoundary--\r\n".getBytes(StandardCharsets.US_ASCII));
		c.getOutputStream().write(b.toByteArray());
		return body(c);
	}

	private static String trustedId(String name) throws Exception {
		Connection con = JDBCService.getConnection();
		// Finds the certificate's row by its display name; null means no such row, which is how
		// the delete is checked.
		try (PreparedStatement ps = con.prepareStatement("SELECT OBJECT_ID FROM TRUSTED_CERT_INFO WHERE NAME=?")) {
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			JDBCService.freeConnection(con);
		}
	}

	private static X509Certificate certificate(String cn) throws Exception {
		// A new certificate with a nanoTime serial, named by setName; only its public certificate
		// is returned.
		GenCertificate g = new GenCertificate(2048, 30, BigInteger.valueOf(System.nanoTime()), false, null, null);
		g.setName(cn, "FOrg", "US", null);
		g.saveCert();
		return g.getPublicCert();
	}

	private static void checkIn(String file, byte[] data, String name) throws Exception {
		get("GetDigiCert?WizardAction=new&cert=trusted");
		// A name0 field in the reply shows the upload held at least one certificate to name.
		assertTrue(upload("UpdateDigiCert?wizObjType=13&activity=Next&pageno=0", file, data).contains("name='name0'"));
		// usecert0=1 selects the first parsed certificate, and name0 is the name the list and
		// trustedId search by.
		body(post("UpdateDigiCert?wizObjType=13&activity=Next&pageno=1", "usecert0=1&name0=" + name));
		assertTrue(body(post("UpdateDigiCert?wizObjType=13&activity=Finish&pageno=2", "")).contains("Saved."));
	}

	@Test
	public void trustedCertificatesAreCheckedInListedSearchedExportedAndDeleted() throws Exception {
		// A base-36 millisecond stamp makes the names of each run unique, so rows left by earlier
		// runs do not match.
		String stamp = Long.toString(System.currentTimeMillis(), 36);
		X509Certificate pem = certificate("pem" + stamp);
		X509Certificate der = certificate("der" + stamp);
		get("GetDigiCert?WizardAction=new&cert=trusted");
		// A file that holds no certificate must still return a page with the admin script, and the
		// error page must then show a CertificateException.
		assertTrue(upload("UpdateDigiCert?wizObjType=13&activity=Next&pageno=0", "c.txt", "no certificate".getBytes(StandardCharsets.US_ASCII))
				.contains("<script src=\"./css/admin.js\"></script>") && get("Page?next=page.certerrorinfo").contains("CertificateException"));
		// The PEM form is MIME Base64 of the DER bytes between the certificate markers.
		checkIn("a.pem", ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(pem.getEncoded())
				+ "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII), "fpem" + stamp);
		checkIn("b.der", der.getEncoded(), "fder" + stamp);

		// alpha=all with num=500 asks for the whole list on one page, so both new names appear.
		String all = get("Page?next=page.certs&cert=trusted&alpha=all&pos=0&num=500");
		assertTrue(all.contains("fpem" + stamp) && all.contains("fder" + stamp) && all.contains("<script src=\"./css/admin.js\"></script>"));
		HttpURLConnection js = (HttpURLConnection) new URL(base + "css/admin.js").openConnection();
		// The script the pages load must be served with a JavaScript content type and contain
		// infoWin.
		assertTrue(js.getContentType().contains("javascript") && body(js).contains("function infoWin(url, value)"));
		// A search by the DER name must return it and not the PEM one.
		String found = get("Page?next=page.certs&bad=page.certsearch&cert=trusted&name=fder" + stamp + "&pos=0&num=15");
		assertTrue(found.contains("fder" + stamp) && !found.contains("fpem" + stamp));

		// A DER export returns the raw certificate bytes, which must equal the encoding that was
		// uploaded.
		HttpURLConnection exp = post("UpdateDigiCert", "action=export&cert=trusted&format=DER&id=" + trustedId("fder" + stamp));
		assertArrayEquals(der.getEncoded(), exp.getInputStream().readAllBytes());
		String pemOut = body(post("UpdateDigiCert", "action=export&cert=trusted&format=Base64&id=" + trustedId("fpem" + stamp)));
		assertTrue(pemOut.startsWith("-----BEGIN CERTIFICATE-----"));

		String id = trustedId("fder" + stamp);
		get("GetDigiCert?WizardAction=delete&type=delete&bad=page.certs&cert=trusted&id=" + id);
		assertTrue(body(post("UpdateDigiCert?wizObjType=13&activity=Finish&pageno=0", "")).contains("Saved."));
		assertNull(trustedId("fder" + stamp));
	}

	@Test
	public void theKeystorePasswordShowsAsAMaskThatKeepsIt() throws Exception {
		// A JKS store holding one certificate entry, saved with the password changeit, for upload
		// as a CA keystore.
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		ks.setCertificateEntry("ca", certificate("ca" + Long.toString(System.currentTimeMillis(), 36)));
		ByteArrayOutputStream jks = new ByteArrayOutputStream();
		ks.store(jks, "changeit".toCharArray());
		String page = get("GetDigiCert?WizardAction=new&cert=ca");
		// The keystore password shows only as six asterisks and the real value never reaches the
		// page.
		assertTrue(page, page.contains("name='keystorepwd' id='keystorepwd' value='******'") && !page.contains("changeit"));
		// Posting the mask back must still open the store, shown by name0 in the reply.
		assertTrue(upload("UpdateDigiCert?wizObjType=22&activity=Next&pageno=0", "cacerts", jks.toByteArray(), "keystorepwd", "******")
				.contains("name='name0'"));
	}

	@Test
	public void aSelfSignedSystemCertificateIsCreated() throws Exception {
		String name = "fss" + Long.toString(System.currentTimeMillis(), 36);
		get("GetDigiCert?type=create&cert=selfsign");
		// Page 0 takes the subject fields, page 1 the serial, validity, key and signature
		// settings, and page 2 finishes.
		body(post("UpdateDigiCert?wizObjType=23&activity=Next&pageno=0", "name=" + name + "&organization=FOrg&country=US"));
		body(post("UpdateDigiCert?wizObjType=23&activity=Next&pageno=1",
				"serialno=4242&duration=365&keylen=2048&algo=SHA256withRSA&ipAddresses=127.0.0.1&dnsNames=localhost"
						+ "&selfsignca0=false&verifyonuse0=false&verifyonuse1=false"));
		assertTrue(body(post("UpdateDigiCert?wizObjType=23&activity=Finish&pageno=2", "")).contains("Saved."));
		PrivateKeyInfo pki = PrivateKeyInfo.getInstanceByName(null, name);
		X509Certificate x = (X509Certificate) pki.getCertificate();
		// Equal subject and issuer show the certificate is self-signed; serial 4242 and the RSA
		// key must come from the form.
		assertEquals(x.getSubjectX500Principal(), x.getIssuerX500Principal());
		assertEquals(BigInteger.valueOf(4242), x.getSerialNumber());
		assertEquals("RSA", pki.getPrivateKey().getAlgorithm());
		assertTrue(get("Page?next=page.systemcerts&cert=system&alpha=all&pos=0&num=500").contains(name));
	}

	@Test
	public void theCertificateListOpensAfterASystemCertificateSearch() throws Exception {
		String name = "fsys" + Long.toString(System.currentTimeMillis(), 36);
		KeyPair kp = TestKeys.rsa();
		// The key is added directly, not through the wizard, so this test only exercises the
		// search and list pages.
		String oid = PrivateKeyInfo.add(null, name, "System Administrator", TestKeys.selfSigned(name, kp), kp.getPrivate(), "storepass", "keypass");
		try {
			assertTrue(get("Page?next=page.systemcerts&cert=system&name=" + name + "&pos=0&num=15").contains(name));
			// After the search, opening the certificate list with no other parameters must still
			// answer 200.
			assertEquals(200, ((HttpURLConnection) new URL(base + "Page?next=page.certs").openConnection()).getResponseCode());
		} finally {
			PrivateKeyInfo.delete(null, oid);
		}
	}
}
