/*
 * Tests logging in to the admin web app that AdminWebApp runs, with RecordingExit installed first.
 * newUser creates a user under a policy of its own through SecurityManager. The cases cover
 * lockout after failed logins, the login key that GBMCommunication asks for, and the logout exit
 * and security headers on a repeated login. They also cover single sign-on through the SM_USER
 * header, with the security policy put back afterwards.
 */
package com.obbenor.woodstock.ui.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.gbm.framework.service.GBMCommunication;
import com.obbenor.woodstock.security.PwdPolicy;
import com.obbenor.woodstock.security.SecurityManager;
import com.obbenor.woodstock.security.authentication.SSOAuthenticationPolicy;
import com.obbenor.woodstock.userexit.RecordingExit;
import com.obbenor.woodstock.util.frame.Manager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Logging in to the admin web app at /admin/Login as web.xml maps it.
 */
public class LoginTest {

	/**
	 * Base 36 of the nano time makes user and policy ids from one run differ from those of earlier
	 * runs.
	 */
	private static final String SUFFIX = Long.toString(System.nanoTime(), 36);
	private static AdminWebApp app;

	@BeforeClass
	public static void start() throws Exception {
		// Installed before the app starts, so exits run by its session handling are recorded.
		RecordingExit.install();
		app = new AdminWebApp();
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	/**
	 * The policy allows maxFailLogin failures and lengths 6 to 20; the password secret1 has 7
	 * characters, inside that range.
	 */
	private static String newUser(String name, int maxFailLogin) {
		PwdPolicy p = new PwdPolicy("pol" + name + SUFFIX, "Policy " + name + SUFFIX, true);
		p.setMaxFailLogin(maxFailLogin);
		p.setMinLength(6);
		p.setMaxLength(20);
		assertTrue(p.save());
		String uid = name + SUFFIX;
		assertTrue(SecurityManager.getInstance().addUserWithPass(uid, "secret1", "en", null, "Test", "User", "pol" + name + SUFFIX, null, null, null, false, null, null, 15,
				"admin", null));
		return uid;
	}

	@Test
	public void twoWrongPasswordsLockTheUserOutUnderItsPolicy() throws Exception {
		String uid = newUser("lock", 2);
		for (int i = 0; i < 2; i++)
			assertTrue(app.request("Login", "userid=" + uid + "&password=wrong").getHeaderField("Location").contains("failed=true"));
		// After two failures under a limit of 2, even the right password is refused.
		assertTrue(app.request("Login", "userid=" + uid + "&password=secret1").getHeaderField("Location").contains("failed=true"));
	}

	@Test
	public void theProcessEditorGetsAKeyForTheRightPasswordOnly() throws Exception {
		// Points GBMCommunication at this test's web app.
		GBMCommunication.setHostName("127.0.0.1");
		GBMCommunication.setPortNum(app.port());
		assertNull(GBMCommunication.getAdminLoginKey("admin", "wrong"));
		// A right password yields the session cookie as key, while a wrong one gives null.
		assertTrue(GBMCommunication.getAdminLoginKey("admin", "password").startsWith("JSESSIONID="));
	}

	@Test
	public void anEndedSessionRunsTheLogoutExitAndPagesCarryTheSecurityHeaders() throws Exception {
		RecordingExit.CALLS.clear();
		// AdminWebApp already logged admin in on the shared cookie manager, and this single login
		// is expected to end that session and record "logout admin".
		HttpURLConnection c = app.request("Login", "userid=admin&password=password");
		assertTrue(RecordingExit.CALLS.toString(), RecordingExit.CALLS.contains("logout admin"));
		assertEquals("SAMEORIGIN", c.getHeaderField("X-FRAME-OPTIONS"));
		assertEquals("nosniff", c.getHeaderField("X-Content-Type-Options"));
	}

	private static HttpURLConnection withHeader(String path, String user) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + app.port() + "/admin/" + path).openConnection();
		c.setInstanceFollowRedirects(false);
		// The user name travels only in the SM_USER header; no password is sent.
		c.setRequestProperty("SM_USER", user);
		c.getResponseCode();
		return c;
	}

	@Test
	public void theSingleSignOnHeaderOfAKnownUserLogsItIn() throws Exception {
		SecurityManager sm = SecurityManager.getInstance();
		String uid = "sso" + SUFFIX;
		// The user exists only as an LDAP-authenticated user, with no password of its own.
		assertTrue(sm.addLDAPAuthenticatedUser(uid, "en", null, "Test", "User", null, null, null, false, null, null, 15, 1));
		Properties p = new Properties();
		// A copy of the security properties with both SSO flags turned on, so the installed
		// properties stay unchanged.
		p.putAll(Manager.getProperties("security"));
		p.setProperty("SSO_AUTHENTICATION_ENABLED", "true");
		p.setProperty("SSO_PAGE_VALIDATION_ENABLED", "true");
		sm.setSSOAuthenticationPolicy(SSOAuthenticationPolicy.createSSOAuthenticationPolicy(p));
		// A fresh cookie manager makes each header login start without a session.
		CookieHandler.setDefault(new CookieManager());
		try {
			// An unknown header user is refused, and a known one lands on the home page.
			assertTrue(withHeader("Login", "nobody" + SUFFIX).getHeaderField("Location").contains("failed=true"));
			assertTrue(withHeader("Login", uid).getHeaderField("Location").contains("next=page.home"));
			// login.html is still served, with its form, to a header user.
			assertTrue(new String(withHeader("login.html", uid).getInputStream().readAllBytes()).contains("<form"));
		} finally {
			// The policy is rebuilt from the unchanged security properties, and admin logs in
			// again for the remaining tests.
			sm.setSSOAuthenticationPolicy(SSOAuthenticationPolicy.createSSOAuthenticationPolicy(Manager.getProperties("security")));
			CookieHandler.setDefault(new CookieManager());
			app.request("Login", "userid=admin&password=password");
		}
	}
}
