package com.obbenor.security.kcapi;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Collection;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A system key: a private key with its certificate chain, kept in the table CERTS_AND_PRI_KEY as a
 * PKCS#12 key store. The key store's passwords are stored encrypted under the root (system)
 * passphrase, so a key opens only while the right root passphrase is set.
 */
public class PrivateKeyInfo {

	private static final String TABLE = "CERTS_AND_PRI_KEY";
	private static final String COLUMNS = "OBJECT_ID, NAME, USERNAME, CERT_ISSUER_SERIAL, NORM_ISSUER_RDN, NORM_SUBJ_RDN, CERT_DATA, KEY_STORE, KEY_STORE_TYPE, STORE_PASS, KEY_PASS";
	private static final String STORE_TYPE = "PKCS12";
	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 12;
	private static final int ITERATIONS = 10000;

	private static final Object rootLock = new Object();
	private static byte[] rootPassphrase = null;
	private static final SecureRandom random = new SecureRandom();

	private String objectID;
	private String name;
	private String userName;
	private byte[] keyStoreData;
	private String keyStoreType;
	private char[] storePass;
	private char[] keyPass;
	private Certificate[] certificates;

	/**
	 * Sets the root passphrase that opens the system keys; null unsets it. Threads waiting in
	 * rootPassphraseIsSetWait wake up.
	 */
	public static void setRootPassphrase(byte[] passphrase) {
		synchronized (rootLock) {
			rootPassphrase = passphrase == null ? null : passphrase.clone();
			rootLock.notifyAll();
		}
	}

	public static boolean rootPassphraseIsSet() {
		synchronized (rootLock) {
			return rootPassphrase != null;
		}
	}

	/**
	 * Waits up to millis milliseconds for the root passphrase to be set.
	 *
	 * @return whether it is set
	 */
	public static boolean rootPassphraseIsSetWait(long millis) {
		long end = System.currentTimeMillis() + millis;
		synchronized (rootLock) {
			while (rootPassphrase == null) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					break;
				try {
					rootLock.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			return rootPassphrase != null;
		}
	}

	private static byte[] root() {
		synchronized (rootLock) {
			return rootPassphrase;
		}
	}

	/**
	 * A copy of the root passphrase, null when it is not set.
	 */
	public static byte[] getRootPassphrase() {
		byte[] root = root();
		return root == null ? null : root.clone();
	}

	/**
	 * The system key of that name.
	 *
	 * @return null when there is none, the root passphrase is not set or does not open it, or the
	 *         table cannot be read (logged)
	 */
	public static PrivateKeyInfo getInstanceByName(Object userContext, String name) {
		return find("NAME", name);
	}

	/**
	 * The system key with that object id, for the given user context; null as for getInstanceByName.
	 */
	public static PrivateKeyInfo getInstanceByID(Object userContext, String objectID) {
		return find("OBJECT_ID", objectID);
	}

	/**
	 * The system key with that object id; null as for getInstanceByName.
	 */
	public static PrivateKeyInfo getInstance(String objectID) {
		return find("OBJECT_ID", objectID);
	}

	private static PrivateKeyInfo find(String column, String value) {
		try {
			return load(column, value);
		} catch (Exception e) {
			LogService.logException("[PrivateKeyInfo] system key " + value + " cannot be read", e);
			return null;
		}
	}

	private static PrivateKeyInfo load(String column, String value) throws Exception {
		if (value == null)
			return null;
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE " + column + " = ?");
			try {
				ps.setString(1, value);
				ResultSet rs = ps.executeQuery();
				if (!rs.next())
					return null;
				byte[] root = root();
				if (root == null) {
					LogService.logError("[PrivateKeyInfo] the system passphrase is not set; key " + value + " stays closed");
					return null;
				}
				PrivateKeyInfo pki = new PrivateKeyInfo();
				pki.objectID = rs.getString(1);
				pki.name = rs.getString(2);
				pki.userName = rs.getString(3);
				pki.certificates = decodeChain(rs.getBytes(7));
				pki.keyStoreData = rs.getBytes(8);
				pki.keyStoreType = rs.getString(9);
				try {
					pki.storePass = decrypt(root, rs.getString(10));
					pki.keyPass = decrypt(root, rs.getString(11));
				} catch (Exception e) {
					LogService.logError("[PrivateKeyInfo] the system passphrase does not open key " + value);
					return null;
				}
				return pki;
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/**
	 * Stores a private key and its certificate as a new system key, its passwords encrypted under
	 * the root passphrase.
	 *
	 * @return the new key's object id, or null when the root passphrase is not set
	 */
	public static String add(Object userContext, String name, String userName, Certificate cert, PrivateKey key,
			String storePass, String keyPass) throws Exception {
		return add(userContext, name, userName, new Certificate[] { cert }, key, storePass, keyPass);
	}

	/**
	 * As add with one certificate, for a key with its whole chain (its own certificate first).
	 */
	public static String add(Object userContext, String name, String userName, Certificate[] chain, PrivateKey key,
			String storePass, String keyPass) throws Exception {
		byte[] root = root();
		if (root == null) {
			LogService.logError("[PrivateKeyInfo] add " + name + ": the system passphrase is not set");
			return null;
		}
		Certificate cert = chain[0];
		KeyStore ks = KeyStore.getInstance(STORE_TYPE);
		ks.load(null, null);
		ks.setKeyEntry(name, key, keyPass.toCharArray(), chain);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, storePass.toCharArray());
		String oid = UUID.randomUUID().toString();
		String serial = null, issuer = null, subject = null;
		if (cert instanceof X509Certificate) {
			X509Certificate x = (X509Certificate) cert;
			serial = x.getSerialNumber().toString();
			issuer = x.getIssuerX500Principal().getName();
			subject = x.getSubjectX500Principal().getName();
		}
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("INSERT INTO " + TABLE + " (" + COLUMNS + ", CREATE_DATE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
			try {
				ps.setString(1, oid);
				ps.setString(2, name);
				ps.setString(3, userName);
				ps.setString(4, serial);
				ps.setString(5, issuer);
				ps.setString(6, subject);
				ByteArrayOutputStream certs = new ByteArrayOutputStream();
				for (Certificate c : chain)
					certs.write(c.getEncoded());
				ps.setBytes(7, certs.toByteArray());
				ps.setBytes(8, out.toByteArray());
				ps.setString(9, STORE_TYPE);
				ps.setString(10, encrypt(root, storePass.toCharArray()));
				ps.setString(11, encrypt(root, keyPass.toCharArray()));
				ps.setTimestamp(12, new Timestamp(System.currentTimeMillis()));
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		return oid;
	}

	/**
	 * Removes the system key with that object id.
	 */
	public static void delete(Object userContext, String objectID) throws java.sql.SQLException {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("DELETE FROM " + TABLE + " WHERE OBJECT_ID = ?");
			try {
				ps.setString(1, objectID);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/**
	 * The private key, opened from the stored key store with its passwords.
	 *
	 * @throws KeyStoreException when the store cannot be opened or the key read from it
	 */
	public PrivateKey getPrivateKey() throws KeyStoreException, java.io.IOException, CertificateException,
			CertificateHeldException, CertificateRevokedException, IssuerNotFoundException {
		KeyStore ks = KeyStore.getInstance(keyStoreType);
		try {
			ks.load(new ByteArrayInputStream(keyStoreData), storePass);
			String alias = name;
			// a renamed key keeps the alias it was stored under
			for (java.util.Enumeration<String> e = ks.aliases(); !ks.isKeyEntry(alias) && e.hasMoreElements();)
				alias = e.nextElement();
			Key key = ks.getKey(alias, keyPass);
			return (PrivateKey) key;
		} catch (java.security.NoSuchAlgorithmException | java.security.UnrecoverableKeyException e) {
			throw new KeyStoreException("The key " + name + " cannot be read from its store", e);
		}
	}

	/**
	 * The key's own certificate, the first of its chain.
	 *
	 * @throws CertificateExpiredException when it has expired
	 * @throws CertificateNotYetValidException when it is not yet valid
	 */
	public Certificate getCertificate() throws CertificateExpiredException, CertificateNotYetValidException,
			CertificateHeldException, CertificateRevokedException, IssuerNotFoundException, CertificateException {
		Certificate c = ownCertificate();
		if (c instanceof X509Certificate)
			((X509Certificate) c).checkValidity();
		return c;
	}

	private Certificate ownCertificate() {
		return certificates == null || certificates.length == 0 ? null : certificates[0];
	}

	public Certificate[] getCertificates() {
		return certificates.clone();
	}

	public char[] getStorePass() {
		return storePass.clone();
	}

	public char[] getKeyPass() {
		return keyPass.clone();
	}

	public String getKeyStoreType() {
		return keyStoreType;
	}

	public String getObjectID() {
		return objectID;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		Certificate c = ownCertificate();
		String subject = c instanceof X509Certificate ? ((X509Certificate) c).getSubjectX500Principal().getName() : "";
		return "PrivateKeyInfo[name=" + name + ", id=" + objectID + ", user=" + userName + ", subject=" + subject + "]";
	}

	private static Certificate[] decodeChain(byte[] der) throws Exception {
		if (der == null)
			return new Certificate[0];
		Collection<? extends Certificate> c = CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(der));
		return c.toArray(new Certificate[c.size()]);
	}

	/**
	 * Base64 of salt, IV and the AES-GCM encryption of the password under a key drawn from the
	 * root passphrase (PBKDF2 with SHA-256).
	 */
	private static String encrypt(byte[] root, char[] pass) throws Exception {
		byte[] salt = new byte[SALT_LENGTH];
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(salt);
		random.nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, rootKey(root, salt), new GCMParameterSpec(128, iv));
		byte[] ct = c.doFinal(new String(pass).getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(salt.length + iv.length + ct.length).put(salt).put(iv).put(ct).array());
	}

	/**
	 * @throws javax.crypto.AEADBadTagException when the root passphrase is not the one it was
	 *         encrypted under
	 */
	private static char[] decrypt(byte[] root, String stored) throws Exception {
		ByteBuffer in = ByteBuffer.wrap(Base64.getDecoder().decode(stored));
		byte[] salt = new byte[SALT_LENGTH];
		byte[] iv = new byte[IV_LENGTH];
		in.get(salt).get(iv);
		byte[] ct = new byte[in.remaining()];
		in.get(ct);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.DECRYPT_MODE, rootKey(root, salt), new GCMParameterSpec(128, iv));
		return new String(c.doFinal(ct), StandardCharsets.UTF_8).toCharArray();
	}

	private static SecretKeySpec rootKey(byte[] root, byte[] salt) throws Exception {
		char[] chars = new String(root, StandardCharsets.ISO_8859_1).toCharArray();
		SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		byte[] k = f.generateSecret(new PBEKeySpec(chars, salt, ITERATIONS, 256)).getEncoded();
		return new SecretKeySpec(k, "AES");
	}

	private java.sql.Timestamp createDate;
	private String verifyOnUse;

	private X509Certificate x509() {
		Certificate c = ownCertificate();
		return c instanceof X509Certificate ? (X509Certificate) c : null;
	}

	/**
	 * The system keys that match where (SQL with at most one "?", taking param; null for all),
	 * ordered by orderBy (SQL): their names and certificates, the key stores left closed.
	 */
	public static java.util.LinkedList listWhere(Object userContext, String where, String param, String orderBy) throws Exception {
		java.util.LinkedList<PrivateKeyInfo> list = new java.util.LinkedList<PrivateKeyInfo>();
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT OBJECT_ID, NAME, USERNAME, CERT_DATA, CREATE_DATE, VERIFY_ON_USE FROM "
					+ TABLE + (where == null ? "" : " WHERE " + where) + (orderBy == null ? "" : " ORDER BY " + orderBy));
			try {
				if (where != null && where.indexOf('?') >= 0)
					ps.setString(1, param);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					PrivateKeyInfo pki = new PrivateKeyInfo();
					pki.objectID = rs.getString(1);
					pki.name = rs.getString(2);
					pki.userName = rs.getString(3);
					pki.certificates = decodeChain(rs.getBytes(4));
					pki.createDate = rs.getTimestamp(5);
					pki.verifyOnUse = rs.getString(6);
					list.add(pki);
				}
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		return list;
	}

	/** Whether no system key has this name. */
	public static boolean isNameUnique(Object userContext, String name) throws Exception {
		return listWhere(userContext, "NAME = ?", name, null).isEmpty();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public java.sql.Timestamp getCreateDate() {
		return createDate;
	}

	/** How the certificate is checked when used: none, crl or crlcache. */
	public String getVerifyOnUse() {
		return verifyOnUse;
	}

	public void setVerifyOnUse(String verifyOnUse) {
		this.verifyOnUse = verifyOnUse;
	}

	/** The certificate's serial number, null without one. */
	public java.math.BigInteger getCertIssuerSerial() {
		X509Certificate x = x509();
		return x == null ? null : x.getSerialNumber();
	}

	public String getCertIssuerRDN() {
		X509Certificate x = x509();
		return x == null ? "" : x.getIssuerX500Principal().getName();
	}

	public String getCertSubjectRDN() {
		X509Certificate x = x509();
		return x == null ? "" : x.getSubjectX500Principal().getName();
	}

	public String getNormalizedIssuerRDN() {
		X509Certificate x = x509();
		return x == null ? null : x.getIssuerX500Principal().getName(javax.security.auth.x500.X500Principal.CANONICAL);
	}

	public String getNormalizedSubjectRDN() {
		X509Certificate x = x509();
		return x == null ? null : x.getSubjectX500Principal().getName(javax.security.auth.x500.X500Principal.CANONICAL);
	}

	/** The issuer's name parts, type (O, C, CN ...) to value. */
	public java.util.Map getCertIssuerRDNDetails() {
		java.util.Map<String, Object> m = new java.util.HashMap<String, Object>();
		com.obbenor.woodstock.util.NameValuePairs nvp = getParsedIssuerData();
		for (int i = 0; i < nvp.size(); i++)
			m.put(nvp.getElement(i).getName(), nvp.getElement(i).getValue());
		return m;
	}

	public com.obbenor.woodstock.util.NameValuePairs getParsedIssuerData() {
		return CertificateInfoBase.parseName(getCertIssuerRDN());
	}

	public com.obbenor.woodstock.util.NameValuePairs getParsedSubjectData() {
		return CertificateInfoBase.parseName(getCertSubjectRDN());
	}

	/** "not before - not after", "" without a certificate. */
	public String getValidDateString() {
		X509Certificate x = x509();
		if (x == null)
			return "";
		java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.MEDIUM);
		return df.format(x.getNotBefore()) + " - " + df.format(x.getNotAfter());
	}

	/** Days from the start to the end of the certificate's validity. */
	public String getDuration() {
		X509Certificate x = x509();
		if (x == null)
			return "";
		return Long.toString((x.getNotAfter().getTime() - x.getNotBefore().getTime()) / (24L * 3600 * 1000));
	}

	public String getPublicKeyAlg() {
		X509Certificate x = x509();
		return x == null ? "" : x.getPublicKey().getAlgorithm();
	}

	/** Bits of the public key (RSA modulus, DSA p, EC order), 0 when unknown. */
	public int getPublicKeyLen() {
		X509Certificate x = x509();
		java.security.PublicKey k = x == null ? null : x.getPublicKey();
		if (k instanceof java.security.interfaces.RSAKey)
			return ((java.security.interfaces.RSAKey) k).getModulus().bitLength();
		if (k instanceof java.security.interfaces.DSAKey)
			return ((java.security.interfaces.DSAKey) k).getParams().getP().bitLength();
		if (k instanceof java.security.interfaces.ECKey)
			return ((java.security.interfaces.ECKey) k).getParams().getOrder().bitLength();
		return 0;
	}

	/** One byte a key usage bit (1 set, 0 not); null when the certificate does not limit its use. */
	public byte[] getKeyUsageBits() {
		X509Certificate x = x509();
		boolean[] ku = x == null ? null : x.getKeyUsage();
		if (ku == null)
			return null;
		byte[] b = new byte[ku.length];
		for (int i = 0; i < ku.length; i++)
			b[i] = (byte) (ku[i] ? 1 : 0);
		return b;
	}

	/** Whether the certificate's algorithms and key pass the NIST compliance mode. */
	public boolean isNISTCompliant() {
		X509Certificate x = x509();
		if (x == null)
			return true;
		try {
			com.obbenor.security.nist.SCICrypto.AlgorithmRestrictionCheck(x);
			return true;
		} catch (com.obbenor.security.nist.InvalidAlgorithmException e) {
			return false;
		}
	}

	/** Whether the certificate's chain verifies against the CA certificates of the system. */
	public boolean isAuthChainValidationSuccessful() {
		X509Certificate x = x509();
		if (x == null)
			return true;
		TrustedCertificateInfo t = new TrustedCertificateInfo();
		t.getCertificateInfoFromRawCert(x);
		return t.isAuthChainValidationSuccessful();
	}

	/**
	 * Stores the name, owner and check on use of this system key.
	 *
	 * @return false when it could not be stored (logged)
	 */
	public boolean updateLocalUserDBTable() {
		try {
			Connection conn = JDBCService.getConnection();
			try {
				PreparedStatement ps = conn.prepareStatement("UPDATE " + TABLE + " SET NAME = ?, USERNAME = ?, VERIFY_ON_USE = ? WHERE OBJECT_ID = ?");
				try {
					ps.setString(1, name);
					ps.setString(2, userName);
					ps.setString(3, verifyOnUse);
					ps.setString(4, objectID);
					return ps.executeUpdate() == 1;
				} finally {
					ps.close();
				}
			} finally {
				JDBCService.freeConnection(conn);
			}
		} catch (Exception e) {
			LogService.logException("[PrivateKeyInfo] system key " + objectID + " cannot be stored", e);
			return false;
		}
	}

	/**
	 * The key and its chain as a PKCS12 key store under the given passwords, null when the key
	 * store is not open (no root passphrase).
	 */
	public byte[] exportToPKCS12(String storePassword, String keyPassword) throws Exception {
		if (keyStoreData == null)
			return null;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry(name, getPrivateKey(), keyPassword.toCharArray(), certificates);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, storePassword.toCharArray());
		return out.toByteArray();
	}

	/**
	 * Whether the root passphrase is set and opens the system keys (any passphrase while there is
	 * no system key yet).
	 */
	public static boolean ensurePassphraseSetAndCorrect() {
		return ValidateSystemPassphrase.validateSystemPassphrase();
	}

	/**
	 * The certificates of chain ordered from the end entity up to its root: each one followed by
	 * its issuer where chain holds it. The end entity is the certificate that issued none of the
	 * others; certificates outside that line follow in the order given.
	 */
	public static Certificate[] organizeChain(Certificate[] chain) {
		java.util.List<Certificate> left = new java.util.ArrayList<Certificate>(java.util.Arrays.asList(chain));
		java.util.List<Certificate> ordered = new java.util.ArrayList<Certificate>();
		Certificate start = null;
		for (Certificate c : left) {
			boolean issuesOther = false;
			for (Certificate o : left)
				if (o != c && issuerOf(c, o))
					issuesOther = true;
			if (!issuesOther) {
				start = c;
				break;
			}
		}
		if (start == null && !left.isEmpty())
			start = left.get(0);
		for (Certificate c = start; c != null;) {
			left.remove(c);
			ordered.add(c);
			Certificate next = null;
			for (Certificate o : left)
				if (issuerOf(o, c))
					next = o;
			c = next;
		}
		ordered.addAll(left);
		return ordered.toArray(new Certificate[ordered.size()]);
	}

	/** Whether issuer's subject is the issuer name of subject (a certificate other than issuer). */
	private static boolean issuerOf(Certificate issuer, Certificate subject) {
		if (!(issuer instanceof X509Certificate) || !(subject instanceof X509Certificate) || issuer == subject)
			return false;
		return ((X509Certificate) issuer).getSubjectX500Principal().equals(((X509Certificate) subject).getIssuerX500Principal());
	}

	/**
	 * Stores a key store that already holds the key (as read from a token) as the system key
	 * objectID, on conn (the caller commits), its passwords encrypted under the root passphrase.
	 *
	 * @param keyStoreProvider not stored: the key store type names the token
	 * @param extra not used
	 * @return objectID, or null when the root passphrase is not set
	 */
	public static String addKeyStore(Object userContext, String name, String userName, Certificate[] chain,
			byte[] keyStore, Connection conn, String storePass, String keyPass, String verifyOnUse, Object extra,
			String keyStoreType, String keyStoreProvider, String objectID) throws Exception {
		byte[] root = root();
		if (root == null) {
			LogService.logError("[PrivateKeyInfo] addKeyStore " + name + ": the system passphrase is not set");
			return null;
		}
		ByteArrayOutputStream certs = new ByteArrayOutputStream();
		String serial = null, issuer = null, subject = null;
		for (Certificate c : chain)
			if (c != null)
				certs.write(c.getEncoded());
		if (chain.length > 0 && chain[0] instanceof X509Certificate) {
			X509Certificate x = (X509Certificate) chain[0];
			serial = x.getSerialNumber().toString();
			issuer = x.getIssuerX500Principal().getName();
			subject = x.getSubjectX500Principal().getName();
		}
		PreparedStatement ps = conn.prepareStatement("INSERT INTO " + TABLE + " (" + COLUMNS + ", CREATE_DATE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
		try {
			ps.setString(1, objectID);
			ps.setString(2, name);
			ps.setString(3, userName);
			ps.setString(4, serial);
			ps.setString(5, issuer);
			ps.setString(6, subject);
			ps.setBytes(7, certs.toByteArray());
			ps.setBytes(8, keyStore);
			ps.setString(9, keyStoreType);
			ps.setString(10, encrypt(root, storePass.toCharArray()));
			ps.setString(11, encrypt(root, keyPass.toCharArray()));
			ps.setTimestamp(12, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return objectID;
	}

	/** STORE_PASS and KEY_PASS as stored (encrypted), for keys read by getInstances. */
	private String storedStorePass;
	private String storedKeyPass;

	/**
	 * Every system key in name order, its key store and passwords left closed as stored: they open
	 * with the passphrase given to updatePasswords.
	 *
	 * @param userContext not used
	 */
	public static java.util.LinkedList getInstances(Object userContext) throws Exception {
		java.util.LinkedList<PrivateKeyInfo> list = new java.util.LinkedList<PrivateKeyInfo>();
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT " + COLUMNS + " FROM " + TABLE + " ORDER BY NAME");
			try {
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					PrivateKeyInfo pki = new PrivateKeyInfo();
					pki.objectID = rs.getString(1);
					pki.name = rs.getString(2);
					pki.userName = rs.getString(3);
					pki.certificates = decodeChain(rs.getBytes(7));
					pki.keyStoreData = rs.getBytes(8);
					pki.keyStoreType = rs.getString(9);
					pki.storedStorePass = rs.getString(10);
					pki.storedKeyPass = rs.getString(11);
					list.add(pki);
				}
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		return list;
	}

	/**
	 * Moves this system key from oldPassphrase to newPassphrase, on conn (the caller commits): a
	 * PKCS12 or JKS key store is opened with its passwords (decrypted under oldPassphrase) and
	 * stored again under storePass and keyPass, which are then kept encrypted under
	 * newPassphrase. A token's key store keeps its passwords, encrypted anew.
	 *
	 * @param userContext not used
	 * @throws javax.crypto.AEADBadTagException when oldPassphrase is not the one the key is under
	 */
	public void updatePasswords(Object userContext, Connection conn, byte[] oldPassphrase, byte[] newPassphrase,
			String storePass, String keyPass) throws Exception {
		char[] oldStore = storedStorePass != null ? decrypt(oldPassphrase, storedStorePass) : this.storePass;
		char[] oldKey = storedKeyPass != null ? decrypt(oldPassphrase, storedKeyPass) : this.keyPass;
		char[] newStore = oldStore;
		char[] newKey = oldKey;
		byte[] data = keyStoreData;
		if ("PKCS12".equalsIgnoreCase(keyStoreType) || "JKS".equalsIgnoreCase(keyStoreType)) {
			KeyStore ks = KeyStore.getInstance(keyStoreType);
			ks.load(new ByteArrayInputStream(keyStoreData), oldStore);
			KeyStore nks = KeyStore.getInstance(keyStoreType);
			nks.load(null, null);
			for (java.util.Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
				String alias = e.nextElement();
				if (ks.isKeyEntry(alias))
					nks.setKeyEntry(alias, ks.getKey(alias, oldKey), keyPass.toCharArray(), ks.getCertificateChain(alias));
				else
					nks.setCertificateEntry(alias, ks.getCertificate(alias));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			nks.store(out, storePass.toCharArray());
			data = out.toByteArray();
			newStore = storePass.toCharArray();
			newKey = keyPass.toCharArray();
		}
		String encStore = encrypt(newPassphrase, newStore);
		String encKey = encrypt(newPassphrase, newKey);
		PreparedStatement ps = conn.prepareStatement("UPDATE " + TABLE + " SET KEY_STORE = ?, STORE_PASS = ?, KEY_PASS = ? WHERE OBJECT_ID = ?");
		try {
			ps.setBytes(1, data);
			ps.setString(2, encStore);
			ps.setString(3, encKey);
			ps.setString(4, objectID);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		keyStoreData = data;
		storedStorePass = encStore;
		storedKeyPass = encKey;
		this.storePass = newStore;
		this.keyPass = newKey;
	}
}
