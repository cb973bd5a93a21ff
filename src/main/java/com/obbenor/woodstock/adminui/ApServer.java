package com.obbenor.woodstock.adminui;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;

/**
 * A node that the ops server knows (the noapp set's {@code <node>.classname} and
 * {@code <node>.servertype}), as the operations pages show it.
 */
public class ApServer {

	private String name;
	private String serverType;

	public ApServer(String name) {
		this.name = name;
		this.serverType = Manager.getProperty(name + ".servertype");
	}

	public String name() {
		return name;
	}

	/** The name the pages show. */
	public String getDisplayname() {
		return name;
	}

	/** 1 for an engine node (server type APPSERVER), 0 for any other. */
	public int getServerType() {
		return "APPSERVER".equalsIgnoreCase(serverType) ? 1 : 0;
	}

	/** 1 when the node is up (its ops object is bound in the registry), 0 when not. */
	public int serverStatus() {
		try {
			return JNDIService.lookupRMI("OpsServer_" + name, name) != null ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}
}
