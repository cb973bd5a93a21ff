package com.obbenor.woodstock.ui.servlet;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * For the web-app tests: the admin web app in a Jetty of its own on 127.0.0.1 (a free port), as the
 * node deploys it, with the admin user logged in.
 */
public class AdminWebApp {

	private final Server server = new Server();
	private final String base;

	public AdminWebApp() throws Exception {
		CookieHandler.setDefault(new CookieManager());
		ServerConnector c = new ServerConnector(server);
		c.setHost("127.0.0.1");
		server.addConnector(c);
		WebAppContext w = new WebAppContext("src/main/webapp/admin", "/admin");
		w.getServletHandler().setAllowDuplicateMappings(true);
		server.setHandler(w);
		server.start();
		base = "http://127.0.0.1:" + c.getLocalPort() + "/admin/";
		post("Login", "userid=admin&password=password");
	}

	/** The port the web app listens on. */
	public int port() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
	}

	/** Posts the form to the path (gets the path when form is null), redirects not followed. */
	public HttpURLConnection request(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		c.getResponseCode();
		return c;
	}

	/** Posts the form to the path and answers the page sent back (the error page on a failure). */
	public String post(String path, String form) throws Exception {
		HttpURLConnection c = request(path, form);
		return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(),
				StandardCharsets.UTF_8);
	}
}
