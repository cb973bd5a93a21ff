package com.obbenor.security.kcapi;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * A certificate known to the system (no private key), kept in the table that the subclass names.
 */
public abstract class CertificateInfoBase {

	private String objectID;
	private String name;
	private String userName;
	private Certificate certificate;

	/**
	 * The table that holds this kind of certificate.
	 */
	protected abstract String getTableName();

	/**
	 * Takes the certificate whose details this object holds.
	 */
	public void getCertificateInfoFromRawCert(Certificate cert) {
		certificate = cert;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public String getObjectID() {
		return objectID;
	}

	/** The certificate itself (an X.509 certificate). */
	public Certificate getRawCertificate() {
		return certificate;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Stores the certificate as a new row of its table under a new object id.
	 *
	 * @param userContext not used: the row is owned by the user name set
	 * @return true once stored (the new object id is then getObjectID())
	 */
	public boolean addToLocalUserDBTable(Object userContext) throws Exception {
		if (certificate == null)
			throw new CertificateEncodingException("No certificate to store");
		String oid = UUID.randomUUID().toString();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		String serial = null, issuer = null, subject = null;
		if (certificate instanceof X509Certificate) {
			X509Certificate x = (X509Certificate) certificate;
			serial = x.getSerialNumber().toString();
			issuer = x.getIssuerX500Principal().getName();
			subject = x.getSubjectX500Principal().getName();
		}
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("INSERT INTO " + getTableName()
					+ " (OBJECT_ID, NAME, USERNAME, CERT_ISSUER_SERIAL, NORM_ISSUER_RDN, NORM_SUBJ_RDN, CERT_DATA, CREATE_DATE) VALUES (?,?,?,?,?,?,?,?)");
			try {
				ps.setString(1, oid);
				ps.setString(2, name);
				ps.setString(3, userName);
				ps.setString(4, serial);
				ps.setString(5, issuer);
				ps.setString(6, subject);
				ps.setBytes(7, certificate.getEncoded());
				ps.setTimestamp(8, now);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		objectID = oid;
		createDate = now;
		return true;
	}

	/**
	 * Every certificate of the subclass's table, in name order (the supplier makes an empty one of
	 * the subclass).
	 */
	protected static <T extends CertificateInfoBase> LinkedList<T> listAll(Supplier<T> make) throws Exception {
		LinkedList<T> list = new LinkedList<T>();
		String table = make.get().getTableName();
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(
					"SELECT OBJECT_ID, NAME, USERNAME, CERT_DATA FROM " + table + " ORDER BY NAME");
			try {
				ResultSet rs = ps.executeQuery();
				java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory.getInstance("X.509");
				while (rs.next()) {
					T info = make.get();
					CertificateInfoBase b = info;
					b.objectID = rs.getString(1);
					b.name = rs.getString(2);
					b.userName = rs.getString(3);
					byte[] data = rs.getBytes(4);
					if (data != null)
						b.certificate = cf.generateCertificate(new java.io.ByteArrayInputStream(data));
					list.add(info);
				}
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		return list;
	}

	private String verifyOnUse;
	private Timestamp createDate;

	public String getUserName() {
		return userName;
	}

	/** When the row was stored (null before). */
	public Timestamp getCreateDate() {
		return createDate;
	}

	/** How the certificate is checked when used: none, crl or crlcache. */
	public String getVerifyOnUse() {
		return verifyOnUse;
	}

	public void setVerifyOnUse(String verifyOnUse) {
		this.verifyOnUse = verifyOnUse;
	}

	/** The id of the row that holds the raw certificate (this row). */
	public String getRawCertObjectID() {
		return objectID;
	}

	private X509Certificate x509() {
		return certificate instanceof X509Certificate ? (X509Certificate) certificate : null;
	}

	/** The issuer's distinguished name (RFC 2253), "" without a certificate. */
	public String getIssuerRDN() {
		X509Certificate x = x509();
		return x == null ? "" : x.getIssuerX500Principal().getName();
	}

	/** The subject's distinguished name (RFC 2253), "" without a certificate. */
	public String getSubjectRDN() {
		X509Certificate x = x509();
		return x == null ? "" : x.getSubjectX500Principal().getName();
	}

	/** The issuer's name in canonical form, to compare names. */
	public String getNormalizedIssuerRDN() {
		X509Certificate x = x509();
		return x == null ? null : x.getIssuerX500Principal().getName(javax.security.auth.x500.X500Principal.CANONICAL);
	}

	/** The subject's name in canonical form, to compare names. */
	public String getNormalizedSubjectRDN() {
		X509Certificate x = x509();
		return x == null ? null : x.getSubjectX500Principal().getName(javax.security.auth.x500.X500Principal.CANONICAL);
	}

	/** The serial number given by the issuer (decimal), null without a certificate. */
	public String getIssuerSerial() {
		X509Certificate x = x509();
		return x == null ? null : x.getSerialNumber().toString();
	}

	/** The end of the certificate's validity, null without a certificate. */
	public java.util.Date getNotAfter() {
		X509Certificate x = x509();
		return x == null ? null : x.getNotAfter();
	}

	/** "not before - not after", "" without a certificate. */
	public String getValidDateString() {
		X509Certificate x = x509();
		if (x == null)
			return "";
		java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.MEDIUM);
		return df.format(x.getNotBefore()) + " - " + df.format(x.getNotAfter());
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

	static com.obbenor.woodstock.util.NameValuePairs parseName(String dn) {
		com.obbenor.woodstock.util.NameValuePairs nvp = new com.obbenor.woodstock.util.NameValuePairs();
		if (dn == null || dn.length() == 0)
			return nvp;
		try {
			java.util.List<javax.naming.ldap.Rdn> rdns = new javax.naming.ldap.LdapName(dn).getRdns();
			for (int i = rdns.size() - 1; i >= 0; i--)
				nvp.addElement(rdns.get(i).getType(), String.valueOf(rdns.get(i).getValue()));
		} catch (javax.naming.InvalidNameException e) {
			nvp.addElement("DN", dn);
		}
		return nvp;
	}

	/** The issuer's name parts (type, value), most significant last as written. */
	public com.obbenor.woodstock.util.NameValuePairs getParsedIssuerData() {
		return parseName(getIssuerRDN());
	}

	/** The subject's name parts (type, value). */
	public com.obbenor.woodstock.util.NameValuePairs getParsedSubjectData() {
		return parseName(getSubjectRDN());
	}

	/**
	 * The value of one part of the subject's name, by its short type (O, CN ...) or long name
	 * (Organization, CommonName ...); null when absent.
	 */
	public String getSubjectRDNData(String type) {
		String[][] longNames = { { "Organization", "O" }, { "CommonName", "CN" }, { "OrganizationalUnit", "OU" },
				{ "Country", "C" }, { "Locality", "L" }, { "State", "ST" }, { "Email", "EMAILADDRESS" } };
		String t = type;
		for (String[] ln : longNames)
			if (ln[0].equalsIgnoreCase(type))
				t = ln[1];
		X509Certificate x = x509();
		com.obbenor.woodstock.util.NameValuePairs nvp = parseName(x == null ? "" : x.getSubjectX500Principal().getName(
				javax.security.auth.x500.X500Principal.RFC2253, java.util.Collections.singletonMap("1.2.840.113549.1.9.1", "EMAILADDRESS")));
		for (int i = 0; i < nvp.size(); i++)
			if (nvp.getElement(i).getName().equalsIgnoreCase(t))
				return String.valueOf(nvp.getElement(i).getValue());
		return null;
	}

	/** Whether the certificate's algorithms and key pass the NIST compliance mode. */
	public boolean isNISTCompliant() {
		return isNISTCompliant(null);
	}

	/** As isNISTCompliant(), logging the reason of a refusal. */
	public boolean isNISTCompliant(com.obbenor.woodstock.util.frame.log.Logger log) {
		if (certificate == null)
			return true;
		try {
			com.obbenor.security.nist.SCICrypto.AlgorithmRestrictionCheck(certificate);
			return true;
		} catch (com.obbenor.security.nist.InvalidAlgorithmException e) {
			if (log != null)
				log.logDebug("[CertificateInfoBase] " + name + " not NIST compliant: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Whether the signatures up the chain of CA certificates of the system verify: each issuer
	 * found in CA_CERT_INFO must have signed its subject (a chain ends at a self-signed
	 * certificate or at an issuer the system does not hold).
	 */
	public boolean isAuthChainValidationSuccessful() {
		X509Certificate x = x509();
		java.util.Set<String> seen = new java.util.HashSet<String>();
		try {
			while (x != null && seen.add(x.getSubjectX500Principal().getName(javax.security.auth.x500.X500Principal.CANONICAL))) {
				String issuer = x.getIssuerX500Principal().getName(javax.security.auth.x500.X500Principal.CANONICAL);
				X509Certificate up = null;
				if (issuer.equals(x.getSubjectX500Principal().getName(javax.security.auth.x500.X500Principal.CANONICAL)))
					up = x;
				else
					for (CACertificateInfo ca : listWhere(CACertificateInfo::new, null, null, null))
						if (((CertificateInfoBase) ca).x509() != null && issuer.equals(ca.getNormalizedSubjectRDN()))
							up = ((CertificateInfoBase) ca).x509();
				if (up == null)
					return true;
				x.verify(up.getPublicKey());
				x = up == x ? null : up;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The RSA public key of the certificate stored in row objectID, null when absent. */
	public java.security.interfaces.RSAPublicKey getRawRSACertificateFromDB(String objectID) throws Exception {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT CERT_DATA FROM " + getTableName() + " WHERE OBJECT_ID = ?");
			try {
				ps.setString(1, objectID);
				ResultSet rs = ps.executeQuery();
				if (!rs.next())
					return null;
				return (java.security.interfaces.RSAPublicKey) java.security.cert.CertificateFactory.getInstance("X.509")
						.generateCertificate(new java.io.ByteArrayInputStream(rs.getBytes(1))).getPublicKey();
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/** Takes the fields of other (nothing when null). */
	protected void load(CertificateInfoBase other) {
		if (other == null)
			return;
		objectID = other.objectID;
		name = other.name;
		userName = other.userName;
		certificate = other.certificate;
		createDate = other.createDate;
		verifyOnUse = other.verifyOnUse;
	}

	private void load(ResultSet rs) throws Exception {
		objectID = rs.getString("OBJECT_ID");
		name = rs.getString("NAME");
		userName = rs.getString("USERNAME");
		createDate = rs.getTimestamp("CREATE_DATE");
		verifyOnUse = rs.getString("VERIFY_ON_USE");
		byte[] data = rs.getBytes("CERT_DATA");
		certificate = data == null ? null
				: java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(data));
	}

	/**
	 * The certificates of the subclass's table that match where (SQL with at most one "?", taking
	 * param; null for all), ordered by orderBy (SQL; null for none).
	 */
	protected static <T extends CertificateInfoBase> LinkedList<T> listWhere(Supplier<T> make, String where,
			String param, String orderBy) throws Exception {
		LinkedList<T> list = new LinkedList<T>();
		String sql = "SELECT * FROM " + make.get().getTableName() + (where == null ? "" : " WHERE " + where)
				+ (orderBy == null ? "" : " ORDER BY " + orderBy);
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			try {
				if (where != null && where.indexOf('?') >= 0)
					ps.setString(1, param);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					T info = make.get();
					((CertificateInfoBase) info).load(rs);
					list.add(info);
				}
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		return list;
	}

	/** The certificate of row objectID of the subclass's table, null when absent. */
	protected static <T extends CertificateInfoBase> T getInstance(Supplier<T> make, String objectID) throws Exception {
		LinkedList<T> l = listWhere(make, "OBJECT_ID = ?", objectID, null);
		return l.isEmpty() ? null : l.getFirst();
	}

	/** Whether no certificate of the subclass's table has this name. */
	protected static boolean isNameUnique(Supplier<? extends CertificateInfoBase> make, String name) throws Exception {
		return listWhere(make, "NAME = ?", name, null).isEmpty();
	}

	/** Removes this certificate's row. */
	public void delete() throws Exception {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("DELETE FROM " + getTableName() + " WHERE OBJECT_ID = ?");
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
	 * Stores this certificate: a new row when it has no object id yet, else its name, owner and
	 * check on use are updated.
	 */
	public void updateLocalUserDBTable(Object userContext) throws Exception {
		if (objectID == null)
			addToLocalUserDBTable(userContext);
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("UPDATE " + getTableName()
					+ " SET NAME = ?, USERNAME = ?, VERIFY_ON_USE = ? WHERE OBJECT_ID = ?");
			try {
				ps.setString(1, name);
				ps.setString(2, userName);
				ps.setString(3, verifyOnUse);
				ps.setString(4, objectID);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/** Sets the row id (a row replaced in place keeps its id). */
	protected void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	/**
	 * Reads the certificates of a block of data: PEM text, a DER certificate or PKCS7 chain, or a
	 * key store of type storeType (JKS, PKCS12) when storePwd is given. Each block that reads in no
	 * form adds a DecodeErrorInfo to errors.
	 *
	 * @return one object of the subclass for each certificate read
	 */
	protected static <T extends CertificateInfoBase> LinkedList<T> parseBlob(Supplier<T> make, byte[] data,
			String storePwd, String storeType, LinkedList errors, com.obbenor.woodstock.util.frame.log.Logger log,
			String where) {
		java.util.List<Certificate> certs = new java.util.ArrayList<Certificate>();
		java.security.cert.CertificateFactory cf;
		try {
			cf = java.security.cert.CertificateFactory.getInstance("X.509");
		} catch (java.security.cert.CertificateException e) {
			throw new IllegalStateException(e);
		}
		String head = new String(data, 0, Math.min(data.length, 64), java.nio.charset.StandardCharsets.ISO_8859_1).trim();
		if (head.startsWith("-----BEGIN")) {
			com.obbenor.security.keystoreprovider.DecodeErrorInfo err = new com.obbenor.security.keystoreprovider.DecodeErrorInfo(
					com.obbenor.security.keystoreprovider.DecodeErrorInfo.TYPE_BASE64);
			try {
				certs.addAll(cf.generateCertificates(new java.io.ByteArrayInputStream(data)));
			} catch (Exception e) {
				err.addException("BASE64", e);
				if (errors != null)
					errors.add(err);
			}
		} else if (storePwd != null) {
			com.obbenor.security.keystoreprovider.DecodeErrorInfo err = new com.obbenor.security.keystoreprovider.DecodeErrorInfo(
					com.obbenor.security.keystoreprovider.DecodeErrorInfo.TYPE_KEYSTORE);
			for (String type : new String[] { storeType == null ? "JKS" : storeType, "PKCS12" }) {
				try {
					java.security.KeyStore ks = java.security.KeyStore.getInstance(type);
					ks.load(new java.io.ByteArrayInputStream(data), storePwd.toCharArray());
					for (java.util.Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
						Certificate c = ks.getCertificate(e.nextElement());
						if (c != null)
							certs.add(c);
					}
					break;
				} catch (Exception e) {
					err.addException(type, e);
				}
			}
			if (certs.isEmpty()) {
				try {
					certs.addAll(cf.generateCertificates(new java.io.ByteArrayInputStream(data)));
				} catch (Exception e) {
					err.addException("DER", e);
					if (errors != null)
						errors.add(err);
				}
			}
		} else {
			com.obbenor.security.keystoreprovider.DecodeErrorInfo err = new com.obbenor.security.keystoreprovider.DecodeErrorInfo(
					com.obbenor.security.keystoreprovider.DecodeErrorInfo.TYPE_BINARY);
			try {
				certs.addAll(cf.generateCertificates(new java.io.ByteArrayInputStream(data)));
			} catch (Exception e) {
				err.addException("DER", e);
				err.addException("PKCS7", e);
				if (errors != null)
					errors.add(err);
			}
		}
		LinkedList<T> list = new LinkedList<T>();
		for (Certificate c : certs) {
			T info = make.get();
			info.getCertificateInfoFromRawCert(c);
			list.add(info);
		}
		if (log != null && log.debug)
			log.logDebug(where + " read " + list.size() + " certificate(s)");
		return list;
	}

	/**
	 * Builds and checks the chain of cert: each issuer is looked for in extra, then among the CA
	 * certificates of the system, and must have signed its subject; with checkDates each
	 * certificate must be valid now.
	 *
	 * @param userContext not used
	 * @return the chain, cert first, up to a self-signed certificate
	 * @throws IssuerNotFoundException when an issuer is neither in extra nor in the system
	 */
	protected static java.util.Vector verifyChain(CertificateInfoBase cert, LinkedList extra, boolean checkDates,
			Object userContext) throws java.security.cert.CertificateException, IssuerNotFoundException,
			java.security.NoSuchAlgorithmException, java.security.InvalidKeyException,
			java.security.NoSuchProviderException, java.security.SignatureException, java.sql.SQLException {
		java.util.Vector<X509Certificate> chain = new java.util.Vector<X509Certificate>();
		X509Certificate x = cert.x509();
		if (x == null)
			throw new java.security.cert.CertificateException("Not an X.509 certificate");
		LinkedList<CACertificateInfo> cas;
		try {
			cas = listWhere(CACertificateInfo::new, null, null, null);
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new java.sql.SQLException(e);
		}
		while (true) {
			if (checkDates)
				x.checkValidity();
			chain.add(x);
			javax.security.auth.x500.X500Principal issuer = x.getIssuerX500Principal();
			if (issuer.equals(x.getSubjectX500Principal())) {
				x.verify(x.getPublicKey());
				return chain;
			}
			X509Certificate up = null;
			if (extra != null)
				for (Object o : extra) {
					X509Certificate c = ((CertificateInfoBase) o).x509();
					if (c != null && c != x && issuer.equals(c.getSubjectX500Principal()))
						up = c;
				}
			if (up == null)
				for (CACertificateInfo ca : cas)
					if (((CertificateInfoBase) ca).x509() != null && issuer.equals(((CertificateInfoBase) ca).x509().getSubjectX500Principal()))
						up = ((CertificateInfoBase) ca).x509();
			if (up == null)
				throw new IssuerNotFoundException("Issuer not found: " + issuer.getName());
			x.verify(up.getPublicKey());
			if (chain.contains(up))
				return chain;
			x = up;
		}
	}

	/** Base64 of b: the form in which hashes (as the SHA-1 of an issuer's name) are stored and looked up. */
	public static String encodeToString(byte[] b) {
		return java.util.Base64.getEncoder().encodeToString(b);
	}
}
