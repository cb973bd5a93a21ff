package com.obbenor.woodstock.util.frame.jndi;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

/**
 * RMI server socket factory that binds the registry and exported objects to one address
 * (jnp_host) instead of every interface.
 */
public class AddrSocketFactory implements RMIServerSocketFactory, Serializable {

	private final String host;

	public AddrSocketFactory(String host) {
		this.host = host;
	}

	public ServerSocket createServerSocket(int port) throws IOException {
		return new ServerSocket(port, 0, InetAddress.getByName(host));
	}

	public boolean equals(Object o) {
		return o instanceof AddrSocketFactory && host.equals(((AddrSocketFactory) o).host);
	}

	public int hashCode() {
		return host.hashCode();
	}
}
