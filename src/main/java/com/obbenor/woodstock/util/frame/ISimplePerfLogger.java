/*
 * Receiver for the start and stop events that SimplePerfLogger forwards, each tagged with a text
 * and a numeric id.
 */
package com.obbenor.woodstock.util.frame;

public interface ISimplePerfLogger {
	public void startLogging(String info, int id);
	public void stopLogging(String info, int id);	
}
