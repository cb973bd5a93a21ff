package com.obbenor.woodstock.queuewatch.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obbenor.woodstock.workflow.queue.WorkFlowQueueSender;

/**
 * The queue watcher on 127.0.0.1: a user with permission QueueWatch logs in and
 * opens the page of a work queue.
 */
public class QueueWatcherWebAppTest {

	/**
	 * Set once in start and shared by every test; base is the URL prefix of the queue watcher app.
	 */
	private static Server server;
	private static WebAppContext queueWatch;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Installs a JVM-wide cookie store, so HttpURLConnection sends JSESSIONID back on later
		// posts; without it, every request after the login would be anonymous.
		CookieHandler.setDefault(new CookieManager());
		server = new Server();
		// The connector has no port set, so the port is chosen at start and read back with
		// getLocalPort afterward.
		ServerConnector c = new ServerConnector(server);
		c.setHost("127.0.0.1");
		server.addConnector(c);
		// with the admin web app, as the node deploys them: it loads the language bundles
		queueWatch = new WebAppContext("src/main/webapp/queueWatch", "/queueWatch");
		WebAppContext admin = new WebAppContext("src/main/webapp/admin", "/admin");
		// Lets both apps' servlet mappings load side by side in one server without a
		// duplicate-mapping failure.
		admin.getServletHandler().setAllowDuplicateMappings(true);
		server.setHandler(new ContextHandlerCollection(admin, queueWatch));
		server.start();
		base = "http://127.0.0.1:" + c.getLocalPort() + "/queueWatch/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * POSTs a form body and returns "status location" on the first line, then the body. Redirects
	 * are not followed, so a login redirect shows in Location, and responses from 400 up are read
	 * from the error stream.
	 */
	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return c.getResponseCode() + " " + c.getHeaderField("Location") + "\n"
				+ new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void anAdminLogsInAndOpensAQueuePage() throws Exception {
		String menu = post("queueWatcher", "username=admin&password=password");
		// After the login, the menu links each queue by qname.
		assertTrue(menu, menu.contains("qname=1\">"));
		String queue = post("queueWatcher", "qname=1");
		assertTrue(queue, queue.startsWith("200") && queue.contains("Queue 1: running<table") && queue.contains("<tr><td nowrap='nowrap'>threads "));
		String wait = post("queueWatcher", "qname=0");
		assertTrue(wait, wait.startsWith("200") && wait.contains("Wait queue: running<table") && wait.contains("<td nowrap='nowrap'>waiting "));
		// Starts the queues' worker threads, so the threads, cache and wfmon pages have rows to
		// list.
		WorkFlowQueueSender.doDummy(); // the queues' worker threads, as a started node has them
		for (String q : new String[] { "threads", "cache", "wfmon" }) {
			String page = post("queueWatcher", "qname=" + q);
			// Each page must have at least one row, no exception text, and no word character on
			// both sides of a "</td>", which would mean cell text runs straight into the next text
			// with no markup between.
			assertTrue(page, page.startsWith("200") && page.contains("</tr>") && !page.contains("Exception") && !page.matches("(?s).*\\w</td>\\w.*"));
		}
	}

	@Test
	public void theMenuShowsItsTexts() throws Exception {
		String menu = post("queueWatcher", "username=admin&password=password");
		// A leftover "watcher." prefix would be a bundle key shown in place of its text.
		assertTrue(menu, menu.contains("Queue watcher menu") && !menu.contains("watcher."));
		String config = post("queueWatcher", "qname=ListQconfg");
		assertTrue(config, config.contains("Thread limit: ") && !config.contains("watcher."));
	}

	@Test
	public void aSessionLastsTheUsersTimeoutInMinutes() throws Exception {
		post("queueWatcher", "username=admin&password=password");
		String id = null;
		for (HttpCookie k : ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies())
			if (k.getName().equals("JSESSIONID"))
				id = k.getValue();
		// admin's SESSION_TIMEOUT: 15 minutes
		SessionHandler h = queueWatch.getSessionHandler();
		// getMaxInactiveInterval counts seconds, so 15 minutes is 900. getId maps the cookie value
		// to the id that getSession looks up.
		assertEquals(15 * 60, h.getSession(h.getSessionIdManager().getId(id)).getMaxInactiveInterval());
	}
}
