package com.obbenor.woodstock.ui.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.Document;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin web app as the node deploys it, on 127.0.0.1: log in, password
 * policies, the SQL tool, a process document with the document filters and the
 * interop servlet, each through the servlets as web.xml maps them.
 */
public class AdminWebAppTest {

	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// HttpURLConnection stores and sends cookies through this default handler, which is how
		// the login session carries across calls.
		CookieHandler.setDefault(new CookieManager());
		server = new Server();
		ServerConnector c = new ServerConnector(server);
		c.setHost("127.0.0.1");
		server.addConnector(c);
		WebAppContext w = new WebAppContext("src/main/webapp/admin", "/admin");
		// Lets the app start even when its web.xml maps the same path more than once.
		w.getServletHandler().setAllowDuplicateMappings(true);
		server.setHandler(w);
		server.start();
		base = "http://127.0.0.1:" + c.getLocalPort() + "/admin/";
		// A wrong password must first redirect to the failure page; only then does the right one
		// log in, leaving the session in the cookie manager.
		assertEquals("login.html?failed=true", location(post("Login", "userid=admin&password=wrong")));
		assertTrue(location(post("Login", "userid=admin&password=password")).contains("next=page.home"));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String location(HttpURLConnection c) throws Exception {
		String l = c.getHeaderField("Location");
		// Strips base and any jsessionid path parameter, so base +
		// "login.html;jsessionid=x?failed=true" compares as "login.html?failed=true". Null means
		// no redirect.
		return l == null ? null : l.substring(base.length()).replaceAll(";jsessionid=[^?]*", "");
	}

	private static HttpURLConnection open(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setInstanceFollowRedirects(false);
		return c;
	}

	private static HttpURLConnection post(String path, String form) throws Exception {
		HttpURLConnection c = open(path);
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// Reading the response code sends the posted form.
		c.getResponseCode();
		return c;
	}

	private static String body(HttpURLConnection c) throws Exception {
		// For status 400 and above, getInputStream throws, so the error page is read from the
		// error stream.
		return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(),
				StandardCharsets.UTF_8);
	}

	private static String get(String path) throws Exception {
		return body(open(path));
	}

	private static String policyField(String id, String column) throws Exception {
		Connection con = JDBCService.getConnection();
		try (PreparedStatement ps = con.prepareStatement("SELECT " + column + " FROM PWD_POLICY WHERE POLICY_ID=?")) {
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			// Null when no policy has that id.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			JDBCService.freeConnection(con);
		}
	}

	@Test
	public void aLoggedInUserSeesTheHomePageAndOthersGoToLogin() throws Exception {
		assertTrue(get("Page?next=page.home").contains("./Page?next=page.sqltool"));
		// A fresh cookie manager drops the session, so the next request is anonymous.
		CookieHandler.setDefault(new CookieManager());
		try {
			assertTrue(location(open("Page?next=page.home")).startsWith("login.html"));
		} finally {
			// A new manager and a new login restore the admin session for the other tests.
			CookieHandler.setDefault(new CookieManager());
			post("Login", "userid=admin&password=password");
		}
	}

	@Test
	public void aPathThatNoPageKeyNamesIsNotShown() throws Exception {
		// A raw path that no page key names gets 404 rather than the file.
		assertEquals(404, open("Page?next=/WEB-INF/web.xml").getResponseCode());
		assertTrue(get("Page?next=/WEB-INF/pages/sqltool.html").contains("./SQLManager"));
	}

	@Test
	public void theSqlToolRunsAQuery() throws Exception {
		assertTrue(get("Page?next=page.sqltool").contains("./SQLManager"));
		// The query is URL-encoded into the form. The result page is expected to hold admin's row
		// with SUPERUSER 1.
		String page = body(post("SQLManager", "next=page.sqlresults&query="
				+ URLEncoder.encode("select LOGINID, SUPERUSER from YFS_USER where LOGINID='admin'", "UTF-8")));
		assertTrue(page, page.contains("<td>admin</td><td>1</td>"));
	}

	@Test
	public void aPasswordPolicyIsCreatedEditedAndDeletedAndABadLengthIsRefused() throws Exception {
		// The time suffix keeps the policy id new on each run.
		String id = "ft" + System.currentTimeMillis();
		assertTrue(get("GetPwdPolicy?WizardAction=new").contains("PWDPOLICY_policyid"));
		String form = "PWDPOLICY_policyid=" + id + "&PWDPOLICY_policyname=" + id + "&PWDPOLICY_maxLength=20";
		// Minimum length 3 is refused with the range message, and the wizard stays on its first
		// page.
		assertTrue(body(post("PwdPolicyWizard?activity=Next&pageno=0", form + "&PWDPOLICY_minLength=3"))
				.contains("must be between 6 and 28"));
		assertTrue(body(post("PwdPolicyWizard?activity=Next&pageno=0", form + "&PWDPOLICY_minLength=8"))
				.contains("Password Policy: Confirm"));
		// The Finish post carries no fields: the values come from the accepted Next step of the
		// same session.
		assertTrue(body(post("PwdPolicyWizard?activity=Finish&pageno=1", "")).contains("Saved."));
		assertEquals("8", policyField(id, "MIN_LENGTH"));

		get("GetPwdPolicy?WizardAction=edit&id=" + id);
		// The edit step sends only the name and the new minimum; the saved row then holds 10.
		post("PwdPolicyWizard?activity=Next&pageno=0", "PWDPOLICY_policyname=" + id + "&PWDPOLICY_minLength=10");
		assertTrue(body(post("PwdPolicyWizard?activity=Finish&pageno=1", "")).contains("Saved."));
		assertEquals("10", policyField(id, "MIN_LENGTH"));

		assertTrue(get("GetPwdPolicy?WizardAction=delete&id=" + id).contains("Delete this password policy?"));
		assertTrue(body(post("PwdPolicyWizard?activity=Finish&pageno=1", "")).contains("Saved."));
		// Deleting keeps the row with STATUS 0, and the policy list stops showing the id.
		assertEquals("0", policyField(id, "STATUS"));
		assertTrue(!get("Page?next=page.pwdpolicies").contains(id));
	}

	@Test
	public void aPasswordPolicyLengthThatIsNoNumberIsRefused() throws Exception {
		String id = "fn" + System.currentTimeMillis();
		get("GetPwdPolicy?WizardAction=new");
		String page = body(post("PwdPolicyWizard?activity=Next&pageno=0",
				"PWDPOLICY_policyid=" + id + "&PWDPOLICY_policyname=" + id + "&PWDPOLICY_minLength=ten"));
		assertTrue(page, page.contains("ten must be a whole number."));
	}

	@Test
	public void aDocumentIsShownThroughTheDocumentFilters() throws Exception {
		Document d = new Document(4);
		d.setDocumentName("PsHttpDocument");
		d.setBody(("<x xmlns:mesa='mesa:SterlingControlCenterService'><principal>secret</principal></x>")
				.getBytes(StandardCharsets.UTF_8));
		d.persist(-1L);
		assertTrue(get("Page?next=page.document&id=" + URLEncoder.encode(d.getDocumentId(), "UTF-8"))
				.contains("PsHttpDocument"));
		// The document was opened through page.document just before in this session; in the shown
		// body the principal text is masked and secret never appears.
		String shown = get("GetDoc?bad=page.document");
		assertTrue(shown, shown.contains("<principal>******</principal>") && !shown.contains("secret"));
	}

	@Test
	public void theInteropServletLetsOnlyASuperuserThrough() throws Exception {
		// Anonymous, so only the Authorization header can let the request through.
		CookieHandler.setDefault(new CookieManager());
		try {
			assertEquals(401, open("SecureInteropHttpServlet?ApiName=getOrderList").getResponseCode());
			HttpURLConnection c = open("SecureInteropHttpServlet?ApiName=getOrderList");
			c.setRequestProperty("Authorization", "Basic "
					+ java.util.Base64.getEncoder().encodeToString("admin:password".getBytes(StandardCharsets.UTF_8)));
			// With admin's Basic credentials the request gets past the check; the servlet answers
			// 501 and names the API in the body.
			assertEquals(501, c.getResponseCode());
			assertTrue(body(c).contains("getOrderList"));
		} finally {
			// Restores the admin session that later tests rely on.
			CookieHandler.setDefault(new CookieManager());
			post("Login", "userid=admin&password=password");
		}
	}
}
