/*
 * Runs ErrorHandler as the only handler of an embedded Jetty server reached through a
 * LocalConnector, so requests are raw HTTP text with no socket involved. get() sends one GET with
 * Connection: close and returns the whole response, status line and headers included. The licence
 * flag is changed through Manager between requests, and the responses change with it.
 */
package com.obbenor.woodstock.noapp;

import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.util.frame.Manager;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The node's last handler: unknown paths go to the root redirect, a gateway path gets the licence
 * notice while its licence flag is "false".
 */
public class ErrorHandlerTest {

	private static Server server;

	private static LocalConnector connector;

	@BeforeClass
	public static void start() throws Exception {
		server = new Server();
		connector = new LocalConnector(server);
		server.addConnector(connector);
		server.setHandler(new ErrorHandler("/"));
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String get(String path) throws Exception {
		return connector.getResponse("GET " + path + " HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n");
	}

	@Test
	public void redirectsToTheRootRedirectAndShowsTheLicenceNotice() throws Exception {
		String redirect = Manager.getProperty("noapp", "rootRedirect");
		String r = get("/no/such/page");
		assertTrue(r, r.startsWith("HTTP/1.1 302"));
		assertTrue(r, r.contains("Location: http://localhost" + redirect));

		Manager.setProperty("license", "accept.enable.sfg", "false");
		r = get("/filegateway/start");
		assertTrue(r, r.startsWith("HTTP/1.1 200"));
		assertTrue(r, r.contains("license.accept.enable.sfg"));

		Manager.setProperty("license", "accept.enable.sfg", "true");
		r = get("/filegateway/start");
		assertTrue(r, r.startsWith("HTTP/1.1 302"));
	}
}
