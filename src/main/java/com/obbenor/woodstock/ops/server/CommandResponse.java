package com.obbenor.woodstock.ops.server;

/**
 * The reply of one node to a command that the ops server sent to several nodes at once.
 */
public class CommandResponse {

	private String serverName;
	private String serverType;
	private Object response;

	public CommandResponse(String serverName, String serverType, Object response) {
		this.serverName = serverName;
		this.serverType = serverType;
		this.response = response;
	}

	public String getServerName() {
		return serverName;
	}

	public String getServerType() {
		return serverType;
	}

	/** What the node's operation returned, or the exception it threw. */
	public Object getResponse() {
		return response;
	}
}
