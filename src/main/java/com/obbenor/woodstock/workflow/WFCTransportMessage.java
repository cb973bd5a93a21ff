package com.obbenor.woodstock.workflow;

import java.io.Serializable;

/**
 * A message one process hands another (parent to child or back): its name and XML content.
 */
public class WFCTransportMessage implements Serializable {
	static final long serialVersionUID = 1L;

	private String name;
	private String content;

	public WFCTransportMessage(String name, String content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String toString() {
		return name + "=" + content;
	}
}
