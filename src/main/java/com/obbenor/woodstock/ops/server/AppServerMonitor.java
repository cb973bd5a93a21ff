package com.obbenor.woodstock.ops.server;

import com.obbenor.security.util.SecurityUtil;
import com.obbenor.woodstock.util.frame.log.LogService;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Watches the application server nodes that this ops server started. Once the passphrase is set,
 * every interval it sends each started node's saved ISUP request to its own ops server; a node that
 * had come up and no longer answers "up" is started again by re-sending its saved start request,
 * signed anew.
 */
public class AppServerMonitor extends Thread {

	private static final long INTERVAL = 60000L;

	private String serverName;
	private Hashtable startRequests;
	private Hashtable isUpRequests;
	private Hashtable started;
	private Vector startedNames;
	private InetAddress address;
	private int port;
	private String passPhrase = null;

	/**
	 * @param serverName this ops server's node name
	 * @param startRequests node name to the request line that started it
	 * @param isUpRequests node name to the last ISUP request line for it
	 * @param started node name to the request of its first successful ISUP
	 * @param startedNames names of the nodes started and not stopped
	 * @param address and port where this ops server listens
	 */
	public AppServerMonitor(String serverName, Hashtable startRequests, Hashtable isUpRequests, Hashtable started,
			Vector startedNames, InetAddress address, int port) {
		super("Ops.AppServerMonitor." + serverName);
		this.serverName = serverName;
		this.startRequests = startRequests;
		this.isUpRequests = isUpRequests;
		this.started = started;
		this.startedNames = startedNames;
		this.address = address;
		this.port = port;
	}

	/** The system passphrase, once it is known; the monitor checks nothing before. */
	public void setPassPhrase(String passPhrase) {
		this.passPhrase = passPhrase;
	}

	public void run() {
		while (!OpsServer.shuttingDown) {
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException ie) {
				return;
			}
			if (passPhrase == null) {
				continue;
			}
			Enumeration e = startRequests.keys();
			while (e.hasMoreElements() && !OpsServer.shuttingDown) {
				String name = (String) e.nextElement();
				String isUp = (String) isUpRequests.get(name);
				if (isUp == null || started.get(name) == null || !startedNames.contains(name)) {
					continue;
				}
				String reply = send(isUp);
				if (reply == null || reply.indexOf("up") < 0) {
					LogService.log("OPS", "SERVER", "INFO_AppServerMonitor");
					String start = (String) startRequests.get(name);
					started.remove(name);
					startedNames.removeElement(name);
					if (start != null) {
						send(signed(start));
					}
				}
			}
		}
	}

	/**
	 * The request line with its sig and seckey made now: a signature is taken for security_timeout
	 * seconds only, so the one the request was first sent with has run out.
	 */
	static String signed(String requestLine) {
		String[] parts = requestLine.split(" ");
		int q = parts[1].indexOf('?');
		String path = q < 0 ? parts[1] : parts[1].substring(0, q);
		StringBuilder query = new StringBuilder();
		if (q >= 0) {
			for (String p : parts[1].substring(q + 1).split("&")) {
				if (p.length() > 0 && !p.startsWith("sig=") && !p.startsWith("seckey=")) {
					query.append(query.length() == 0 ? '?' : '&').append(p);
				}
			}
		}
		String sig = SecurityUtil.getSecureSig(path.substring(path.lastIndexOf('/') + 1) + query, query.length() == 0);
		parts[1] = path + query + (sig == null ? "" : sig);
		return String.join(" ", parts);
	}

	/** Sends one request line to this ops server and returns the reply body, or null. */
	private String send(String requestLine) {
		try (Socket s = new Socket(address.isAnyLocalAddress() ? InetAddress.getLoopbackAddress() : address, port)) {
			OutputStream os = s.getOutputStream();
			os.write((requestLine + "\r\n\r\n").getBytes("US-ASCII"));
			os.flush();
			BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			boolean body = false;
			while ((line = br.readLine()) != null) {
				if (body) {
					sb.append(line).append('\n');
				} else if (line.length() == 0) {
					body = true;
				}
			}
			return sb.toString();
		} catch (Exception ex) {
			LogService.logException("OPS", "SERVER", "ERR_OpsServer21", ex);
			return null;
		}
	}
}
