package com.obbenor.security.kcapi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Reads a private key and its certificate chain from a key-cert file, a PEM file or a PKCS#12
 * file, checks them, and saves them as a system key (a record of {@link com.obbenor.security.kcapi.PrivateKeyInfo}).
 */
public class PrivateKeyImporter {
	private static final String SYSTEM_USER = "System Administrator";

	private PrivateKey m_PrivateKey = null;
	private X509Certificate[] m_Chain = null;

	private PrivateKeyImporter() {
	}

	public static PrivateKeyImporter getInstance() {
		return new PrivateKeyImporter();
	}

	/**
	 * A key-cert file: the private key (PKCS#8 or OpenSSL form, encrypted with ssPassword or
	 * plain) and the certificates, as PEM blocks or as DER one after another.
	 *
	 * @param ssProvider provider of the key factory; null for the default
	 */
	public void parseKeycert(InputStream in, String ssPassword, String ssProvider) throws IOException, GeneralSecurityException, com.obbenor.security.nist.InvalidAlgorithmException {
		byte[] b = in.readAllBytes();
		String s = new String(b, StandardCharsets.ISO_8859_1);
		if (s.contains("-----BEGIN")) {
			parsePEMKeycert(new ByteArrayInputStream(b), ssPassword, ssProvider);
			return;
		}
		// DER: the key (encrypted or plain PKCS#8) first, then the certificates
		org.bouncycastle.asn1.ASN1InputStream ain = new org.bouncycastle.asn1.ASN1InputStream(b);
		org.bouncycastle.asn1.ASN1Primitive keyObj = ain.readObject();
		int keyLen = keyObj.getEncoded().length;
		ain.close();
		Object key;
		try {
			key = new PKCS8EncryptedPrivateKeyInfo(keyObj.getEncoded());
			((PKCS8EncryptedPrivateKeyInfo) key).getEncryptionAlgorithm();
		} catch (Exception notEncrypted) {
			key = PrivateKeyInfo.getInstance(keyObj);
		}
		m_PrivateKey = toPrivateKey(key, ssPassword, ssProvider);
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(b, keyLen, b.length - keyLen))) {
			certs.add((X509Certificate) c);
		}
		setChain(certs);
		checkAlgorithms();
	}

	/**
	 * A PEM file holding the private key (encrypted with ssPassword or plain) and the
	 * certificates.
	 */
	public void parsePEMKeycert(InputStream in, String ssPassword, String ssProvider) throws IOException, GeneralSecurityException, com.obbenor.security.nist.InvalidAlgorithmException {
		PEMParser parser = new PEMParser(new InputStreamReader(in, StandardCharsets.US_ASCII));
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		JcaX509CertificateConverter conv = new JcaX509CertificateConverter();
		Object o;
		while ((o = parser.readObject()) != null) {
			if (o instanceof X509CertificateHolder) {
				certs.add(conv.getCertificate((X509CertificateHolder) o));
			} else if (m_PrivateKey == null) {
				m_PrivateKey = toPrivateKey(o, ssPassword, ssProvider);
			}
		}
		parser.close();
		setChain(certs);
		checkAlgorithms();
	}

	/**
	 * A PKCS#12 file; the first key entry is taken, or the one named ssAlias.
	 */
	public void parsePKCS12(InputStream in, String ssAlias, String ssStorePass, String ssKeyPass, String ssProvider) throws IOException, GeneralSecurityException, com.obbenor.security.nist.InvalidAlgorithmException {
		KeyStore ks = ssProvider == null ? KeyStore.getInstance("PKCS12") : KeyStore.getInstance("PKCS12", ssProvider);
		ks.load(in, ssStorePass == null ? null : ssStorePass.toCharArray());
		String alias = ssAlias;
		if (alias == null) {
			for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
				String a = e.nextElement();
				if (ks.isKeyEntry(a)) {
					alias = a;
					break;
				}
			}
		}
		if (alias == null || !ks.isKeyEntry(alias)) {
			throw new GeneralSecurityException("No private key entry in the PKCS#12 file");
		}
		m_PrivateKey = (PrivateKey) ks.getKey(alias, (ssKeyPass == null ? ssStorePass : ssKeyPass).toCharArray());
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		for (Certificate c : ks.getCertificateChain(alias)) {
			certs.add((X509Certificate) c);
		}
		setChain(certs);
		checkAlgorithms();
	}

	/**
	 * Checks that there is a key and a certificate, that the key belongs to the first
	 * certificate, and that each certificate of the chain is signed by the next.
	 */
	public void verifyCertificates() throws GeneralSecurityException {
		if (m_PrivateKey == null) {
			throw new GeneralSecurityException("No private key found");
		}
		if (m_Chain == null || m_Chain.length == 0) {
			throw new CertificateException("No certificate found");
		}
		PublicKey pub = m_Chain[0].getPublicKey();
		String alg = "RSA".equals(pub.getAlgorithm()) ? "SHA256withRSA" : "EC".equals(pub.getAlgorithm()) ? "SHA256withECDSA" : "SHA256with" + pub.getAlgorithm();
		byte[] probe = "PrivateKeyImporter".getBytes(StandardCharsets.US_ASCII);
		Signature s = Signature.getInstance(alg);
		s.initSign(m_PrivateKey);
		s.update(probe);
		byte[] sig = s.sign();
		s.initVerify(pub);
		s.update(probe);
		if (!s.verify(sig)) {
			throw new GeneralSecurityException("The private key does not belong to the certificate " + m_Chain[0].getSubjectX500Principal());
		}
		for (int i = 0; i + 1 < m_Chain.length; i++) {
			m_Chain[i].verify(m_Chain[i + 1].getPublicKey());
		}
	}

	/**
	 * Saves the key and its certificate chain as a system key named ssName.
	 *
	 * @return the record id
	 */
	public String save(String ssName, String ssStorePass, String ssKeyPass, String ssKeystoreType, String ssKeystoreProvider) throws Exception {
		String oid = com.obbenor.security.kcapi.PrivateKeyInfo.add(null, ssName, SYSTEM_USER, m_Chain, m_PrivateKey, ssStorePass, ssKeyPass);
		if (oid == null) {
			throw new Exception("error adding entry to CERTS_AND_PRI_KEY table");
		}
		return oid;
	}

	private void setChain(List<X509Certificate> certs) {
		m_Chain = certs.toArray(new X509Certificate[0]);
		// the certificate of the key first
		if (m_PrivateKey != null && m_Chain.length > 1) {
			for (int i = 0; i < m_Chain.length; i++) {
				if (matches(m_Chain[i])) {
					X509Certificate t = m_Chain[0];
					m_Chain[0] = m_Chain[i];
					m_Chain[i] = t;
					break;
				}
			}
		}
	}

	private boolean matches(X509Certificate c) {
		try {
			Signature s = Signature.getInstance("RSA".equals(c.getPublicKey().getAlgorithm()) ? "SHA256withRSA" : "SHA256withECDSA");
			s.initSign(m_PrivateKey);
			s.update(new byte[] { 1 });
			byte[] sig = s.sign();
			s.initVerify(c.getPublicKey());
			s.update(new byte[] { 1 });
			return s.verify(sig);
		} catch (Exception e) {
			return false;
		}
	}

	private static PrivateKey toPrivateKey(Object o, String ssPassword, String ssProvider) throws IOException, GeneralSecurityException {
		JcaPEMKeyConverter conv = new JcaPEMKeyConverter();
		if (ssProvider != null) {
			conv.setProvider(ssProvider);
		}
		char[] pw = ssPassword == null ? new char[0] : ssPassword.toCharArray();
		try {
			if (o instanceof PKCS8EncryptedPrivateKeyInfo) {
				return conv.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) o).decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(pw)));
			} else if (o instanceof PEMEncryptedKeyPair) {
				return conv.getKeyPair(((PEMEncryptedKeyPair) o).decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(pw))).getPrivate();
			} else if (o instanceof PEMKeyPair) {
				return conv.getKeyPair((PEMKeyPair) o).getPrivate();
			} else if (o instanceof PrivateKeyInfo) {
				return conv.getPrivateKey((PrivateKeyInfo) o);
			}
		} catch (org.bouncycastle.operator.OperatorCreationException | org.bouncycastle.pkcs.PKCSException e) {
			throw new GeneralSecurityException("Cannot decrypt the private key: " + e.getMessage(), e);
		}
		throw new GeneralSecurityException("Not a private key: " + (o == null ? null : o.getClass().getName()));
	}

	/** With editCert, saveCert replaces the system key of this object id. */
	public String objIdCert;
	/** Whether saveCert replaces the system key objIdCert instead of adding one. */
	public boolean editCert = false;

	private String m_Name;
	private String m_UserName;
	private String m_VerifyOnUse;
	private Object m_UserContext;
	private String m_StorePass;
	private String m_KeyPass;

	public void setName(String name) {
		m_Name = name;
	}

	public String getName() {
		return m_Name;
	}

	public void setUserName(String userName) {
		m_UserName = userName;
	}

	/** How the certificate is checked when used: none, crl or crlcache. */
	public void setVerifyOnUse(String verifyOnUse) {
		m_VerifyOnUse = verifyOnUse;
	}

	public String getVerifyOnUse() {
		return m_VerifyOnUse;
	}

	public void setUserContext(Object userContext) {
		m_UserContext = userContext;
	}

	public void setPrivateKey(PrivateKey key) {
		m_PrivateKey = key;
	}

	public void setCertChain(X509Certificate[] chain) {
		m_Chain = chain;
	}

	/** The certificates read, the key's own first. */
	public X509Certificate[] getCerts() {
		return m_Chain;
	}

	/** The password the saved key store's key is kept under (made at random when saved). */
	public Object privateKeyPassword() {
		return m_KeyPass;
	}

	/** The password the saved key store is kept under (made at random when saved). */
	public Object keyStorePassword() {
		return m_StorePass;
	}

	/** Whether the key's certificate is issued by its own subject. */
	public boolean isSelfSigned() {
		return m_Chain != null && m_Chain.length > 0
				&& m_Chain[0].getSubjectX500Principal().equals(m_Chain[0].getIssuerX500Principal());
	}

	/**
	 * Saves the key as a system key under the name, owner and check on use set; with editCert the
	 * system key objIdCert is replaced.
	 *
	 * @param objectId not used
	 * @return the new key's object id, null when it was not stored (no root passphrase)
	 */
	public String saveCert(String objectId) throws Exception {
		if (m_PrivateKey == null || m_Chain == null || m_Chain.length == 0)
			throw new GeneralSecurityException("No private key or certificate to save");
		if (m_StorePass == null) {
			java.security.SecureRandom r = new java.security.SecureRandom();
			m_StorePass = new java.math.BigInteger(130, r).toString(32);
			m_KeyPass = new java.math.BigInteger(130, r).toString(32);
		}
		String oid = com.obbenor.security.kcapi.PrivateKeyInfo.add(m_UserContext, m_Name,
				m_UserName == null ? SYSTEM_USER : m_UserName, m_Chain[0], m_PrivateKey, m_StorePass, m_KeyPass);
		if (oid == null)
			return null;
		if (editCert && objIdCert != null)
			com.obbenor.security.kcapi.PrivateKeyInfo.delete(m_UserContext, objIdCert);
		java.util.LinkedList l = com.obbenor.security.kcapi.PrivateKeyInfo.listWhere(m_UserContext, "OBJECT_ID = ?", oid, null);
		if (!l.isEmpty()) {
			com.obbenor.security.kcapi.PrivateKeyInfo saved = (com.obbenor.security.kcapi.PrivateKeyInfo) l.getFirst();
			saved.setVerifyOnUse(m_VerifyOnUse);
			saved.updateLocalUserDBTable();
		}
		return oid;
	}

	/**
	 * Refuses a key or certificate whose algorithms the NIST compliance mode does not allow.
	 */
	private void checkAlgorithms() throws com.obbenor.security.nist.InvalidAlgorithmException {
		if (m_PrivateKey != null)
			com.obbenor.security.nist.SCICrypto.AlgorithmRestrictionCheck(m_PrivateKey, "");
		for (X509Certificate c : m_Chain)
			com.obbenor.security.nist.SCICrypto.AlgorithmRestrictionCheck(c);
	}
}
