package com.obbenor.woodstock.ops.server;

import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.URL;
import java.net.URLEncoder;
import java.util.Base64;

/**
 * Sends a SHUTDOWN command to the ops server of another node and waits for its reply, signed as
 * SendOpsCommand signs commands (the command and the current time travel as seckey, and sig is
 * the signature with the ops key of seckey followed by the command's query).
 */
public class ShutdownCommandThread extends Thread {

	private String opsUrl;
	private String command;
	private String response = null;

	/**
	 * @param opsUrl base URL of the other node's ops server
	 * @param command the command with its query, e.g. "SHUTDOWN?name=allLocalNodes"
	 */
	public ShutdownCommandThread(String opsUrl, String command) {
		super("Ops.ShutdownCommandThread");
		this.opsUrl = opsUrl;
		this.command = command;
	}

	public void run() {
		try {
			String base = opsUrl.endsWith("/") ? opsUrl : opsUrl + "/";
			String cmd = command.indexOf('?') >= 0 ? command.substring(0, command.indexOf('?')) : command;
			String secKey = cmd + ":" + System.currentTimeMillis();
			byte[] sig = CommonUtil.createSignature(secKey + command.substring(cmd.length()));
			String apsig = (command.indexOf('?') >= 0 ? "&" : "?") + "sig=" + URLEncoder.encode(Base64.getEncoder().encodeToString(sig), "US-ASCII")
					+ "&seckey=" + URLEncoder.encode(secKey, "US-ASCII");
			URL u = URL.fetch(base + command + apsig, 0);
			response = u.error == 1 ? "error: " + u.statusCode : u.resp_body;
			System.out.println("SHUTDOWN: reply of " + opsUrl + ": " + response);
		} catch (Exception e) {
			response = "error: " + e;
			System.out.println("SHUTDOWN: request to " + opsUrl + " failed: " + e);
		}
	}

	/** The reply of the other node, or "error: ..." */
	public String getResponse() {
		return response;
	}
}
