/*
 * Starts an in-memory UnboundID directory on the loopback address holding one inetOrgPerson whose
 * password is stored as salted SHA-1. It then points the authentication_1 settings at that
 * directory and adds a matching local user. All tests share and change the same
 * AuthenticationProps, so each test sets with_user_bind itself. They check login by binding as the
 * user and by password comparison, and refusal when the entry is gone or the authentication is
 * disabled.
 */
package com.obbenor.woodstock.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SaltedMessageDigestInMemoryPasswordEncoder;
import com.unboundid.ldap.listener.Base64PasswordEncoderOutputFormatter;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An EXTERNAL user logs in against an LDAP directory: an in-process directory
 * on this machine, reached through authentication_1 of the authentication_policy set with its
 * server and port pointed at it.
 */
public class LDAPAuthenticationTest {

	/**
	 * Base-36 nanoTime keeps the uid unique per run; tearDown removes the local user by the same
	 * value.
	 */
	private static final String SUFFIX = Long.toString(System.nanoTime(), 36);
	private static InMemoryDirectoryServer ds;
	private static AuthenticationProps ap;
	private static SecurityManager sm;

	@BeforeClass
	public static void setUp() throws Exception {
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		cfg.addAdditionalBindCredentials("cn=Manager,dc=example,dc=com", "manager-pw");
		// Port 0 lets the directory take a free port, which is read back with getListenPort below.
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		// No schema, so entries are added without schema checks.
		cfg.setSchema(null);
		// the directory keeps passwords salted SHA-1 ({SSHA}, salt after the digest) and binds against them
		cfg.setPasswordEncoders(new SaltedMessageDigestInMemoryPasswordEncoder("{SSHA}", Base64PasswordEncoderOutputFormatter.getInstance(), MessageDigest.getInstance("SHA-1"), 4, true, true));
		ds = new InMemoryDirectoryServer(cfg);
		ds.startListening();
		ds.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		ds.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		// Builds the stored value the way the encoder expects it: SHA-1 over the password bytes
		// then the salt, with the 4 salt bytes appended after the 20-byte digest (24 bytes in all)
		// and Base64-encoded. The salt length matches the 4 given to the encoder.
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update("ldap-pw!".getBytes("UTF-8"));
		byte[] salt = { 1, 2, 3, 4 };
		md.update(salt);
		byte[] d = md.digest();
		byte[] v = new byte[d.length + salt.length];
		System.arraycopy(d, 0, v, 0, d.length);
		System.arraycopy(salt, 0, v, d.length, salt.length);
		ds.add("dn: uid=ld" + SUFFIX + ",ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: ld" + SUFFIX, "cn: L D", "sn: D",
				"userPassword: {SSHA}" + Base64.getEncoder().encodeToString(v));

		sm = SecurityManager.getInstance();
		ap = sm.getAuthentication("authentication_1");
		// Changes the shared authentication settings in memory, pointing them at the directory's
		// port and at the Manager bind password added above.
		ap.port = String.valueOf(ds.getListenPort());
		ap.credentials = "manager-pw";
		// Creates the local user row that a directory login maps to; tearDown deletes it from
		// YFS_USER.
		assertTrue(sm.addLDAPAuthenticatedUser("ld" + SUFFIX, "en", null, "L", "D", null, null, null, false, null, null, 15, 1));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		ds.shutDown(true);
		Connection c = JDBCService.getConnection();
		try {
			PreparedStatement st = c.prepareStatement("DELETE FROM YFS_USER WHERE LOGINID = ?");
			st.setString(1, "ld" + SUFFIX);
			st.executeUpdate();
			st.close();
		} finally {
			JDBCService.freeConnection(c);
		}
	}

	@Test
	public void anExternalUserLogsInByBindingAsItself() {
		ap.with_user_bind = true;
		assertTrue(sm.isAuthenticated("ld" + SUFFIX, "ldap-pw!"));
		assertFalse(sm.isAuthenticated("ld" + SUFFIX, "other-pw!"));
	}

	@Test
	public void anExternalUserLogsInByPasswordComparison() {
		ap.with_user_bind = false;
		assertTrue(sm.isAuthenticated("ld" + SUFFIX, "ldap-pw!"));
		assertFalse(sm.isAuthenticated("ld" + SUFFIX, "other-pw!"));
	}

	@Test
	public void anUnknownDirectoryUserOrADisabledAuthenticationFails() throws Exception {
		ap.with_user_bind = true;
		ds.delete("uid=ld" + SUFFIX + ",ou=people,dc=example,dc=com");
		try {
			assertFalse(sm.isAuthenticated("ld" + SUFFIX, "ldap-pw!"));
		} finally {
			// The entry is restored in finally so later tests find it; the last assertion shows a
			// login works against it again.
			ds.add("dn: uid=ld" + SUFFIX + ",ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: ld" + SUFFIX, "cn: L D", "sn: D", "userPassword: ldap-pw!");
		}
		ap.enabled = false;
		try {
			assertFalse(sm.isAuthenticated("ld" + SUFFIX, "ldap-pw!"));
		} finally {
			// Re-enabled in finally, so a failed assertion cannot leave authentication_1 off for
			// other tests.
			ap.enabled = true;
		}
		assertTrue(sm.isAuthenticated("ld" + SUFFIX, "ldap-pw!"));
	}
}
