package com.obbenor.woodstock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.ui.dlsso.DLSSOSessionListener;
import com.obbenor.woodstock.userexit.RecordingExit;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web filters in a web app on this machine: SecurityExtensionFilter sets its
 * headers, SecurityFilter lets through only the pages of its allow list, and the end of a session
 * runs the logout user exit through DLSSOSessionListener.
 */
public class SecurityFilterTest {

	/**
	 * Shared by all tests; it is started in setUp and stopped in tearDown.
	 */
	private static Server server;
	/**
	 * Context root URL ending in a slash, built from the port the connector actually bound.
	 */
	private static String base;

	/** /app/login.jsp?autho=u starts a session for user u; /app/logout.jsp ends it; any other page answers "page". */
	public static class Pages extends HttpServlet {
		/**
		 * Only the autho parameter creates a session, so a request without it and without a cookie
		 * stays anonymous.
		 */
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			if (req.getParameter("autho") != null)
				req.getSession(true).setAttribute("autho", req.getParameter("autho"));
			// getSession(false) keeps a logout without a session from creating one just to
			// invalidate it.
			if (req.getRequestURI().endsWith("logout.jsp") && req.getSession(false) != null)
				req.getSession(false).invalidate();
			resp.getWriter().print("page");
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// Installed before the server starts, so that any logout exit the listener runs is
		// recorded in RecordingExit.CALLS.
		RecordingExit.install();
		File root = Files.createTempDirectory("webapp").toFile();
		// The file sits under the resource base's WEB-INF/classes. It names the login, not-allowed
		// and logout pages that the redirect assertions expect.
		File props = new File(root, "WEB-INF/classes/security_filter.properties");
		props.getParentFile().mkdirs();
		Files.write(props.toPath(), ("LOGIN_ACTION=/app/login.jsp\nPAGE_NOT_ALLOWED=/app/blocked.jsp\nlogout=/app/logout.jsp\n").getBytes(StandardCharsets.UTF_8));
		server = new Server();
		ServerConnector c = new ServerConnector(server);
		// The connector binds to loopback on the port Jetty picks, which is read after start.
		c.setHost("127.0.0.1");
		server.addConnector(c);
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.setContextPath("/app");
		ctx.setResourceBase(root.getAbsolutePath());
		// Without this listener, invalidating a session would not reach the logout exit that the
		// last test expects.
		ctx.addEventListener(new DLSSOSessionListener());
		// Filters are added in this order, so SecurityExtensionFilter comes before SecurityFilter
		// in the chain for every path.
		ctx.addFilter(SecurityExtensionFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		ctx.addFilter(SecurityFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		ctx.addServlet(Pages.class, "/*");
		server.setHandler(ctx);
		server.start();
		base = "http://127.0.0.1:" + c.getLocalPort() + "/app/";
	}

	@AfterClass
	public static void tearDown() throws Exception {
		server.stop();
	}

	private static HttpURLConnection get(String page, String cookie) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(base + page).openConnection();
		// Redirects stay unfollowed so that the 302 and its Location can be checked.
		con.setInstanceFollowRedirects(false);
		if (cookie != null)
			con.setRequestProperty("Cookie", cookie);
		// Reading the response code sends the request, so the returned connection already holds
		// the reply.
		con.getResponseCode();
		return con;
	}

	@Test
	public void anAllowedPageIsServedWithTheSecurityHeaders() throws Exception {
		HttpURLConnection con = get("login.jsp", null);
		assertEquals(200, con.getResponseCode());
		assertEquals("nosniff", con.getHeaderField("X-Content-Type-Options"));
		assertEquals("SAMEORIGIN", con.getHeaderField("X-FRAME-OPTIONS"));
	}

	@Test
	public void aPageOffTheListSendsToLoginWithoutASessionAndToBlockedWithOne() throws Exception {
		HttpURLConnection con = get("secret.jsp", null);
		assertEquals(302, con.getResponseCode());
		assertTrue(con.getHeaderField("Location").endsWith("/app/login.jsp"));
		// The part of Set-Cookie before the first semicolon is the session cookie's name and
		// value, which is sent back by hand.
		String cookie = get("login.jsp?autho=admin", null).getHeaderField("Set-Cookie").split(";")[0];
		con = get("secret.jsp", cookie);
		assertEquals(302, con.getResponseCode());
		// The same page that sent an anonymous request to login.jsp sends a request with a session
		// to blocked.jsp.
		assertTrue(con.getHeaderField("Location").endsWith("/app/blocked.jsp"));
	}

	@Test
	public void theEndOfASessionRunsTheLogoutExit() throws Exception {
		String cookie = get("login.jsp?autho=leaver", null).getHeaderField("Set-Cookie").split(";")[0];
		// Cleared after the login and before the logout, so the first recorded call is the one
		// from this session's end.
		RecordingExit.CALLS.clear();
		assertEquals(200, get("logout.jsp", cookie).getResponseCode());
		assertEquals("logout leaver", RecordingExit.CALLS.get(0));
	}
}
