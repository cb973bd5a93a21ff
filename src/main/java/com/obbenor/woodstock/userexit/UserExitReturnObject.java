package com.obbenor.woodstock.userexit;

import java.util.Map;

/**
 * What a user exit chain gave back: its vote, the error text the exits wrote and their output
 * arguments. Subclasses decide how vote and message are presented.
 */
public abstract class UserExitReturnObject {

	private boolean vote;

	private StringBuffer message;

	private Map<String, Object> outObjects;

	public UserExitReturnObject(boolean vote, StringBuffer message, Map<String, Object> outObjects) {
		this.vote = vote;
		this.message = message;
		this.outObjects = outObjects;
	}

	public abstract String processMessage(StringBuffer message);

	public abstract boolean processVote(boolean vote);

	public boolean getVote() {
		return processVote(vote);
	}

	public String getMessage() {
		return processMessage(message);
	}

	/**
	 * The output arguments of the chain, null when no exit ran.
	 */
	public Map<String, Object> getOutObjects() {
		return outObjects;
	}
}
