package com.obbenor.woodstock.ui.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dashboards (issue F, F7) in the admin web app on 127.0.0.1: the queue and database dashboard
 * pages show what their beans build without charts (ui displayGraphics=false), and a chart from
 * QDashBoard or DBDashBoard is refused by the chart library's licence check, so no image is sent.
 */
public class DashboardsWebAppTest {

	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		CookieHandler.setDefault(new CookieManager());
		server = new Server();
		ServerConnector c = new ServerConnector(server);
		c.setHost("127.0.0.1");
		server.addConnector(c);
		WebAppContext w = new WebAppContext("src/main/webapp/admin", "/admin");
		w.getServletHandler().setAllowDuplicateMappings(true);
		server.setHandler(w);
		server.start();
		base = "http://127.0.0.1:" + c.getLocalPort() + "/admin/";
		request("Login", "userid=admin&password=password");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpURLConnection request(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		c.getResponseCode();
		return c;
	}

	private static String body(HttpURLConnection c) throws Exception {
		return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(),
				StandardCharsets.UTF_8);
	}

	@Test
	public void theQueueDashboardShowsTablesAndItsChartIsRefused() throws Exception {
		String page = body(request("SystemOps", "next=page.qdashboard&appServer=node1"));
		assertTrue(page.contains("<h1>QDash Board node1</h1>"));
		assertTrue(page.contains("Cache Memory Usage: </span>"));
		HttpURLConnection chart = request("QDashBoard?imgType=qDepth&appServer=node1", null);
		assertEquals(200, chart.getResponseCode());
		assertEquals(0, chart.getInputStream().readAllBytes().length);
	}

	@Test
	public void theDatabaseDashboardShowsItsFiguresAndItsChartIsRefused() throws Exception {
		String page = body(request("SystemOps", "next=page.dbdashboard"));
		assertTrue(page.contains("<h1>DBDash Board</h1>"));
		assertTrue(page.contains("Num Inserts: </span>10"));
		HttpURLConnection chart = request("DBDashBoard?imgType=dbUsage", null);
		assertEquals(200, chart.getResponseCode());
		assertEquals(0, chart.getInputStream().readAllBytes().length);
	}
}
