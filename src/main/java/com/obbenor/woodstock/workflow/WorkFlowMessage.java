/*
 * Holds the text a waiting process is resumed with; it is serializable so it can travel as an
 * object.
 */
package com.obbenor.woodstock.workflow;

import java.io.Serializable;

/**
 * The message a waiting process is continued with.
 */
public class WorkFlowMessage implements Serializable {
	static final long serialVersionUID = 1L;

	private String content;

	public WorkFlowMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Gives "null" instead of failing when there is no content.
	 */
	public String toString() {
		return String.valueOf(content);
	}
}
