package com.obbenor.woodstock.event;

/**
 * A rule action of type "java": run on a pool thread with the event that matched the rule.
 */
public interface EventRunnable extends Runnable {

	/**
	 * @param event the matched event as XML (Event.toXMLString)
	 */
	void setEvent(String event);
}
