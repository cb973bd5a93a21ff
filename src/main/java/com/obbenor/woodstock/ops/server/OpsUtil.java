package com.obbenor.woodstock.ops.server;

import com.obbenor.woodstock.util.frame.Manager;

/**
 * Helpers of the ops server for the nodes it registers.
 */
public class OpsUtil {

	/**
	 * The base port of a node: the port of its URL when the URL names one, else this instance's
	 * application server port (appsvr_port of the vendor set).
	 *
	 * @return -1 when neither gives a port
	 */
	public static int getBasePort(String serverName, String nodeURL) {
		if (nodeURL != null) {
			try {
				int port = new java.net.URL(nodeURL).getPort();
				if (port > 0)
					return port;
			} catch (java.net.MalformedURLException e) {
				// "N/A" or another value that is no URL: use the instance's port
			}
		}
		String p = Manager.getProperty("appsvr_port");
		try {
			return p == null ? -1 : Integer.parseInt(p.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
