package com.obbenor.woodstock.util.frame.jndi;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/**
 * RMI client socket factory, handed to clients with the registry's stubs: it connects to the
 * address the registry is bound to (jnp_host), whatever host name the stub carries.
 */
public class AddrClientFactoryJNDI implements RMIClientSocketFactory, Serializable {

	private final String host;

	public AddrClientFactoryJNDI(String host) {
		this.host = host;
	}

	public Socket createSocket(String stubHost, int port) throws IOException {
		return new Socket(host, port);
	}

	public boolean equals(Object o) {
		return o instanceof AddrClientFactoryJNDI && host.equals(((AddrClientFactoryJNDI) o).host);
	}

	public int hashCode() {
		return host.hashCode();
	}
}
