/*
 * Runs GBMCommunication against a small HTTP server on a loopback socket. A login with the wrong
 * password returns null, and a login with the right password returns the Set-Cookie header. A
 * later admin request then carries the CSRF token from the login response as a query parameter.
 * The server thread records each request line and body in order.
 */
package com.obbenor.woodstock.gbm.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The editor logs in to the admin web app for its session cookie and sends the CSRF token it got
 * on later admin requests. A local socket stands in for the admin web app's login page.
 */
public class GBMCommunicationTest {

	private static final String OK = "HTTP/1.1 200 OK\r\nSet-Cookie: JSESSIONID=abc123; Path=/admin\r\n"
		+ "sc_csrf_token_name: csrf\r\nsc_csrf_token_value: t0k\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
	private static final String DENIED = "HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";

	@Test
	public void aLoginGivesTheSessionCookieAndTheTokenGoesOnAdminRequests() throws Exception {
		// Port 0 lets the system choose a free port, with a backlog of five, bound to the loopback
		// interface only.
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		final List<String> requests = new ArrayList<String>();
		Thread t = new Thread(() -> {
			try {
				// Serves exactly three connections: the wrong login, the right login and the page
				// request.
				for (int i = 0; i < 3; i++) {
					try (Socket s = server.accept()) {
						BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
						String request = r.readLine();
						String line;
						int length = 0;
						// Reads headers up to the blank line. The length follows the 15 characters
						// of "content-length:", so "Content-Length: 27" gives 27 for
						// autho=admin&password=p%40ss.
						while ((line = r.readLine()) != null && line.length() > 0) {
							if (line.toLowerCase().startsWith("content-length:"))
								length = Integer.parseInt(line.substring(15).trim());
						}
						char[] body = new char[length];
						r.read(body, 0, length);
						requests.add(request + " " + new String(body));
						// A request passes if its body is the correct login form or its request
						// line carries csrf=t0k; anything else gets 403.
						boolean ok = new String(body).equals("autho=admin&password=p%40ss") || request.contains("csrf=t0k");
						s.getOutputStream().write((ok ? OK : DENIED).getBytes(StandardCharsets.UTF_8));
					}
				}
			} catch (Exception e) {
				// A failure is recorded as a request entry, so the index checks below fail instead
				// of hanging.
				requests.add(e.toString());
			}
		});
		t.start();
		GBMCommunication.setHostName("127.0.0.1");
		GBMCommunication.setPortNum(server.getLocalPort());
		// Body autho=admin&password=wrong gets 403, so no key comes back.
		assertNull(GBMCommunication.getAdminLoginKey("admin", "wrong"));
		// The "@" in the password is sent URL-encoded as %40, and the returned key is the whole
		// Set-Cookie value.
		assertEquals("JSESSIONID=abc123; Path=/admin", GBMCommunication.getAdminLoginKey("admin", "p@ss"));
		assertEquals(200, GBMCommunication.getConnection("/admin/Page").getResponseCode());
		// Waits up to five seconds for the server thread before the recorded requests are read.
		t.join(5000);
		server.close();
		// Index 1 is the successful login; index 2 shows the page request carrying the token name
		// and value from the login response.
		assertEquals("POST /admin/Login?gbmsecuretoken=true HTTP/1.1 autho=admin&password=p%40ss", requests.get(1));
		assertEquals("POST /admin/Page?csrf=t0k HTTP/1.1 ", requests.get(2));
	}
}
