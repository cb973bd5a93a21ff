/*
 * Runs logins through SecurityManager against one password policy created for the run: 3 failed
 * logins allowed, length 6 to 20, and 2 history entries. RecordingExit is installed once, and its
 * shared CALLS list is cleared before each test, so each test sees only the exit calls it caused.
 * Every user, group, permission and policy made here ends in SUFFIX, and tearDown deletes them all
 * by that ending. Other tests cover the stored hash, lock-out and its reset, password history,
 * edit locks, a pre-authenticate veto, disabled users, group rights and superuser detection.
 */
package com.obbenor.woodstock.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbenor.security.util.SecurityUtil;
import com.obbenor.woodstock.dmi.visibility.event.DmiThreadLocal;
import com.obbenor.woodstock.userexit.RecordingExit;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Logging users in and out through SecurityManager as the web app does: the
 * stored salted password, the failure counter and lock-out of a password policy, the password
 * history, and the login exits of the user exit chain.
 */
public class SecurityManagerTest {

	private static final String SUFFIX = Long.toString(System.nanoTime(), 36);
	private static final String POLICY = "pol" + SUFFIX;
	private static SecurityManager sm;

	@BeforeClass
	public static void setUp() throws Exception {
		// Must run before any login, so the exit chain records every call made in these tests.
		RecordingExit.install();
		sm = SecurityManager.getInstance();
		PwdPolicy p = new PwdPolicy(POLICY, "Policy " + SUFFIX, true);
		p.setMaxFailLogin(3);
		p.setMinLength(6);
		p.setMaxLength(20);
		p.setNumHistEntries(2);
		assertTrue(p.save());
	}

	@AfterClass
	public static void tearDown() throws Exception {
		Connection c = JDBCService.getConnection();
		try {
			// Each statement binds "%" + SUFFIX to LIKE, so it matches only keys ending in this
			// run's suffix.
			for (String sql : new String[] { "DELETE FROM YFS_USER WHERE LOGINID LIKE ?", "DELETE FROM USER_LOGIN_FAILURE WHERE USERID LIKE ?", "DELETE FROM PWD_HISTORY WHERE USERID LIKE ?",
					"DELETE FROM PWD_POLICY WHERE POLICY_ID LIKE ?",
					"DELETE FROM SEC_GROUP WHERE GROUP_ID LIKE ?", "DELETE FROM SEC_PERMISSION WHERE PERMISSION_ID LIKE ?", "DELETE FROM SEC_USER_X_GROUP WHERE USER_KEY LIKE ?",
					"DELETE FROM SEC_GROUP_X_PERM WHERE GROUP_KEY LIKE ?" }) {
				PreparedStatement st = c.prepareStatement(sql);
				st.setString(1, "%" + SUFFIX);
				st.executeUpdate();
				st.close();
			}
		} finally {
			JDBCService.freeConnection(c);
		}
	}

	@Before
	public void clearCalls() {
		// CALLS is static and shared by every test, so without clearing, the order checks would
		// see earlier tests' calls.
		RecordingExit.CALLS.clear();
	}

	/**
	 * Creates a user named name + SUFFIX under POLICY with the given password, fails the test if
	 * the add does not succeed, and returns the login id.
	 */
	private static String newUser(String name, String password) {
		String uid = name + SUFFIX;
		assertTrue(sm.addUserWithPass(uid, password, "en", null, "Test", "User", POLICY, null, null, null, false, null, null, 15, "admin", null));
		return uid;
	}

	@Test
	public void aUserLogsInWithItsPasswordAndTheLoginExitsRun() {
		String uid = newUser("in", "secret1");
		User u = sm.getUser(uid);
		assertFalse("stored hashed", "secret1".equals(u.getPassword()));
		assertTrue(sm.isAuthenticated(uid, "secret1"));
		assertFalse(sm.isAuthenticated(uid, "secret2"));
		// Each attempt runs the pre exit first, then success or fail: two attempts, four calls in
		// this order.
		assertEquals(Arrays.asList("pre " + uid, "success " + uid, "pre " + uid, "fail " + uid), RecordingExit.CALLS);
	}

	@Test
	public void theStoredPasswordIsNoSingleDigestOfSaltAndPassword() throws Exception {
		User u = sm.getUser(newUser("kdf", "secret1"));
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(Base64.getDecoder().decode(u.getSalt()));
		// Compares the stored password with Base64(SHA-256(salt then password)); they must differ.
		assertFalse(Base64.getEncoder().encodeToString(md.digest("secret1".getBytes(StandardCharsets.UTF_8))).equals(u.getPassword()));
	}

	@Test
	public void aHashedPasswordIsNoSingleDigestOfItsSaltAndPassword() throws Exception {
		byte[] in = Base64.getDecoder().decode(SecurityUtil.hashPassword("secret1"));
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// Treats the first 16 decoded bytes as a salt and the rest as a digest; the rest must not
		// equal SHA-256 of that salt and the password.
		md.update(in, 0, 16);
		assertFalse(Arrays.equals(md.digest("secret1".getBytes(StandardCharsets.UTF_8)), Arrays.copyOfRange(in, 16, in.length)));
	}

	@Test
	public void thePolicyLocksTheUserOutAfterItsLimitOfFailures() {
		String uid = newUser("lock", "secret1");
		for (int i = 1; i <= 3; i++) {
			// With the fourth argument true, each failure adds one to the count: 1, 2, 3.
			assertFalse(sm.isAuthenticated(uid, "wrong", false, true));
			assertEquals(i, sm.getUserLoginFailures(uid).getLoginfailures());
		}
		// At the limit of 3, even the right password is refused, and the count stays at 3 instead
		// of growing.
		assertFalse("locked out even with the right password", sm.isAuthenticated(uid, "secret1", false, true));
		assertEquals(3, sm.getUserLoginFailures(uid).getLoginfailures());
		assertTrue(sm.removeUserLoginFailures(uid));
		assertTrue(sm.isAuthenticated(uid, "secret1", false, true));
	}

	@Test
	public void aSuccessClearsTheCountBelowTheLimitAndNoPolicyCountsNothing() {
		String uid = newUser("clear", "secret1");
		assertFalse(sm.isAuthenticated(uid, "wrong", false, true));
		// A success below the limit removes the failure record, so the lookup below returns null.
		assertTrue(sm.isAuthenticated(uid, "secret1", false, true));
		assertNull(sm.getUserLoginFailures(uid));
		// With the fourth argument false, a failure leaves no record at all.
		assertFalse(sm.isAuthenticated(uid, "wrong", false, false));
		assertNull(sm.getUserLoginFailures(uid));
	}

	@Test
	public void aNewPasswordFollowsThePolicyAndItsHistory() {
		String uid = newUser("hist", "secret1");
		PwdPolicy p = sm.getPwdPolicy(POLICY);
		// "abc" has 3 characters, below the minimum of 6.
		assertEquals("InvalidPwdLength", p.validateNewPasswordLogin(uid, "abc", "secret1", sm.getUser(uid).getSalt()));
		// A null result means the password was accepted, and the next two assertions show the
		// user's password is now secret2.
		assertNull(p.validateNewPasswordLogin(uid, "secret2", "secret1", sm.getUser(uid).getSalt()));
		assertTrue(sm.isAuthenticated(uid, "secret2"));
		assertFalse(sm.isAuthenticated(uid, "secret1"));
		// secret1 is still among the 2 kept history entries, so it cannot be chosen again.
		assertEquals("PwdExistsInHistory", p.validateNewPasswordLogin(uid, "secret1", "secret2", sm.getUser(uid).getSalt()));
	}

	@Test
	public void aPolicyCanBeLockedForEditWhileOnlyOneWithASimilarIdIsLocked() {
		PwdPolicy other = new PwdPolicy("px" + SUFFIX, "Other", true);
		// "_" matches any single character in a SQL LIKE pattern, so "p_" + SUFFIX would match the
		// locked "px" + SUFFIX if the lock lookup matched by pattern; isLocked returning null and
		// the second lock succeeding show an exact match.
		assertTrue(other.lock("env", "a" + SUFFIX, "px" + SUFFIX, 60, null));
		try {
			PwdPolicy p = new PwdPolicy("p_" + SUFFIX, "Policy", true);
			assertNull(PwdPolicy.isLocked("env", "p_" + SUFFIX, 60));
			assertTrue(p.lock("env", "b" + SUFFIX, "p_" + SUFFIX, 60, null));
			p.unlock();
		} finally {
			other.unlock();
		}
	}

	@Test
	public void aPreAuthenticateVetoRefusesTheLoginAndRunsTheFailExit() {
		// "blocked" is never created as a user; the recorded calls show that only the pre and fail
		// exits run for it.
		assertFalse(sm.isAuthenticated("blocked", "anything"));
		assertEquals(Arrays.asList("pre blocked", "fail blocked"), RecordingExit.CALLS);
	}

	@Test
	public void aDisabledUserCannotLogIn() {
		String uid = newUser("off", "secret1");
		assertTrue(sm.disableUser(uid));
		assertFalse(sm.isAuthenticated(uid, "secret1"));
		assertTrue(sm.enableUser(uid));
		assertTrue(sm.isAuthenticated(uid, "secret1"));
	}

	@Test
	public void groupPermissionsGiveTheirMembersRights() {
		String uid = newUser("perm", "secret1");
		String gid = "grp" + SUFFIX;
		String pid = "prm" + SUFFIX;
		assertTrue(sm.addGroup(gid, null, "admin"));
		assertTrue(sm.addPermission(pid, pid, "UI"));
		assertTrue(sm.addPermissionToGroup(gid, pid, User.RIGHT_READ));
		// The permission gives read only through membership, so before the user joins the group it
		// gives nothing.
		assertFalse(sm.userCanRead(uid, pid));
		assertTrue(sm.addUserToGroup(gid, uid));
		assertTrue(sm.userCanRead(uid, pid));
		assertFalse(sm.userCanWrite(uid, pid));
		assertTrue(sm.removePermission(pid));
		// Removing the permission takes the right away from group members at once.
		assertFalse(sm.userCanRead(uid, pid));
		assertTrue(sm.removeUserFromGroup(gid, uid));
		assertTrue(sm.removeGroup(gid));
	}

	@Test
	public void anUnknownPrincipalIsNoSuperuser() {
		DmiThreadLocal.setPrincipal("admin");
		assertTrue(DmiThreadLocal.isSuperUser());
		DmiThreadLocal.setPrincipal("nobody" + SUFFIX);
		assertFalse(DmiThreadLocal.isSuperUser());
		// Resets the thread's principal, so later tests on the same thread do not run as "nobody".
		DmiThreadLocal.setPrincipal(null);
	}
}
