/*
 * A single-method callback interface that receives a Logger through levelChanged.
 */
package com.obbenor.woodstock.util.frame.log;

public interface LoggerObserver {
	public void levelChanged(Logger lg);

}
