package com.obbenor.security.ocsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenor.security.kcapi.CertificateInfoBase;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.LinkedList;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An OCSP exchange with a responder on 127.0.0.1 whose answers Bouncy Castle builds: the request
 * made by SCIOCSPRequestObject, the answer read by SCIOCSPResponseObject and matched against the
 * authority kept in SCI_CERT_AUTHORITY.
 */
public class SCIOCSPExchangeTest {
	/**
	 * The one serial the responder answers as revoked.
	 */
	private static final BigInteger REVOKED = BigInteger.valueOf(66);
	/**
	 * Shared by setUp, the responder and cert, which signs every certificate not named CN=Test CA
	 * with this key.
	 */
	private static KeyPair caKeys;
	private static X509Certificate caCert;
	private static HttpServer responder;

	@BeforeClass
	public static void setUp() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		caKeys = g.generateKeyPair();
		// cert signs with the subject's own key when the DN is CN=Test CA, so this certificate is
		// self-signed.
		caCert = cert("CN=Test CA", caKeys, BigInteger.ONE);
		// Port 0 lets the system pick a free port; post reads it back from getAddress.
		responder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		responder.createContext("/", ex -> {
			try {
				OCSPReq req = new OCSPReq(ex.getRequestBody().readAllBytes());
				BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(new X500Name("CN=Test CA")));
				for (Req r : req.getRequestList()) {
					// One answer per request entry, chosen by the serial in its cert ID.
					b.addResponse(r.getCertID(), REVOKED.equals(r.getCertID().getSerialNumber()) ? new RevokedStatus(new Date(), 1) : CertificateStatus.GOOD);
				}
				// Copying the nonce extension back lets status check that the answer carries the
				// nonce it sent.
				Extension nonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
				if (nonce != null) {
					b.setResponseExtensions(new Extensions(nonce));
				}
				// The response is signed with the CA private key and carries no certificates, so
				// the client can verify it only against the certificate it is given.
				byte[] out = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate()), null, new Date())).getEncoded();
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
			} catch (Exception e) {
				// Any parse or build failure becomes an empty 500 reply, which makes
				// getInputStream in post throw an IOException.
				ex.sendResponseHeaders(500, -1);
			}
			// Closing ends the exchange on both the success and the failure path.
			ex.close();
		});
		responder.start();
		Connection conn = JDBCService.getConnection();
		try {
			// REPLACE overwrites a row with the same key left by an earlier run instead of
			// failing.
			PreparedStatement ps = conn.prepareStatement("REPLACE INTO SCI_CERT_AUTHORITY (NAME_HASH, CERT_DATA, OCSP_WHEN, OCSP_WHAT) VALUES (?, ?, ?, ?)");
			ps.setString(1, "test-ca");
			ps.setBytes(2, caCert.getEncoded());
			ps.setString(3, SCICertAuthority.OCSP_WHEN[2]);
			ps.setString(4, SCICertAuthority.OCSP_WHAT[1]);
			ps.executeUpdate();
			ps.close();
			// Committed only when the pooled connection does not commit on its own, so the row is
			// stored before the tests read it.
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	@AfterClass
	public static void tearDown() {
		// A delay of 0 stops the responder without waiting for open exchanges.
		responder.stop(0);
	}

	@Test
	public void aGoodAndARevokedCertificateAreToldApart() throws Exception {
		SCICertAuthority ca = new SCICertAuthority();
		assertTrue(ca.existsByNameHash("test-ca"));
		// Loads the stored CA so status can use its certificate and its name and key hashes.
		ca.getByNameHash("test-ca");
		// The responder answers 65 as good and 66 as revoked, so only the first passes.
		assertTrue(status(ca, BigInteger.valueOf(65)).passedVerificatoin());
		assertFalse(status(ca, REVOKED).passedVerificatoin());
	}

	@Test
	public void aResponseSignedByAnotherKeyIsRefused() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair other = g.generateKeyPair();
		SCIOCSPRequestObject req = new SCIOCSPRequestObject();
		// The leaf carries the unused key but is signed by caKeys, since its DN is not CN=Test CA;
		// only its cert ID goes into the request.
		req.addCertToCheck(cert("CN=Leaf", other, BigInteger.TEN), caCert);
		SCIOCSPResponseObject resp = new SCIOCSPResponseObject();
		resp.setValidateSignature(true);
		// A certificate with the CA's name but the other public key; the response signed with
		// caKeys cannot verify against it, so parse must throw SignatureException.
		resp.setVerificationCert(cert("CN=Test CA", other, BigInteger.TWO));
		try {
			resp.parse(post(req.createEncoded()));
			fail("a response that does not verify was accepted");
		} catch (SignatureException expected) {
		}
	}

	/** An authority whose when-policy is never passes its chain without a responder being asked. */
	@Test
	public void aChainUnderANeverCheckedAuthorityNeedsNoResponder() throws Exception {
		// SHA-1 of the CA's encoded subject name, encoded by CertificateInfoBase, keys this row,
		// unlike the fixed test-ca key of setUp; the row is deleted again in finally.
		String hash = CertificateInfoBase.encodeToString(MessageDigest.getInstance("SHA-1").digest(caCert.getSubjectX500Principal().getEncoded()));
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("REPLACE INTO SCI_CERT_AUTHORITY (NAME_HASH, CERT_DATA, OCSP_WHEN, OCSP_WHAT) VALUES (?, ?, ?, ?)");
			ps.setString(1, hash);
			ps.setBytes(2, caCert.getEncoded());
			ps.setString(3, SCICertAuthority.OCSP_WHEN[0]);
			ps.setString(4, SCICertAuthority.OCSP_WHAT[1]);
			ps.executeUpdate();
			ps.close();
			// Nothing is asserted: the test passes as long as this call throws nothing.
			SCIOCSPRequestBrokerImpl.getInstance().areCertificatesOK(new Certificate[] { cert("CN=Leaf", caKeys, BigInteger.TEN), caCert });
		} finally {
			PreparedStatement ps = conn.prepareStatement("DELETE FROM SCI_CERT_AUTHORITY WHERE NAME_HASH = ?");
			ps.setString(1, hash);
			ps.executeUpdate();
			ps.close();
			JDBCService.freeConnection(conn);
		}
	}

	private static SCICachedOCSPResponse status(SCICertAuthority ca, BigInteger serial) throws Exception {
		// The leaf is signed by caKeys, so its cert ID names the test CA whose hashes are matched
		// below.
		X509Certificate leaf = cert("CN=Leaf " + serial, caKeys, serial);
		SCIOCSPRequestObject req = new SCIOCSPRequestObject();
		req.addCertToCheck(leaf, ca.getCertificate());
		// A fixed 16-byte nonce with one nonzero byte; the responder echoes it, and getNonce must
		// return the same bytes.
		byte[] nonce = new byte[16];
		nonce[3] = 7;
		req.setNonce(nonce);
		SCIOCSPResponseObject resp = new SCIOCSPResponseObject();
		resp.setValidateSignature(true);
		resp.setVerificationCert(caCert);
		resp.parse(post(req.createEncoded()));
		// 0 is the status the responder builds with OCSPRespBuilder.SUCCESSFUL.
		assertEquals(0, resp.getResponseStatus().getStatus());
		assertArrayEquals(nonce, resp.getNonce());
		LinkedList<SCIOCSPSingleResponseObject> srs = resp.getSingleResponses();
		assertEquals(1, srs.size());
		// The cert ID must match the CA's name hash, key hash and exact serial, and fail for the
		// next serial, so matches compares the serial too.
		assertTrue(srs.get(0).getCertID().matches(ca.getNameHash(), ca.getKeyHash(), serial));
		assertFalse(srs.get(0).getCertID().matches(ca.getNameHash(), ca.getKeyHash(), serial.add(BigInteger.ONE)));
		return new SCICachedOCSPResponse(srs.get(0), 60);
	}

	private static byte[] post(byte[] req) throws Exception {
		// The DER request is posted to the port the responder was given; a reply of 500 or above
		// surfaces as an exception from getInputStream.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + responder.getAddress().getPort() + "/").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/ocsp-request");
		try (OutputStream out = c.getOutputStream()) {
			out.write(req);
		}
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static X509Certificate cert(String dn, KeyPair subject, BigInteger serial) throws Exception {
		X500Name issuer = new X500Name("CN=Test CA");
		// Valid from a minute before now to a day (86400000 ms) after, so small clock differences
		// do not make a fresh certificate not yet valid.
		X509CertificateHolder h = new JcaX509v3CertificateBuilder(issuer, serial, new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), new X500Name(dn), subject.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build("CN=Test CA".equals(dn) ? subject.getPrivate() : caKeys.getPrivate()));
		return new JcaX509CertificateConverter().getCertificate(h);
	}
}
