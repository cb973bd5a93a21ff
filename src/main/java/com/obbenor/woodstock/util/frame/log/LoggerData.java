/*
 * A mutable record of a file name, its size and a state, with size and state starting at -1.
 */
package com.obbenor.woodstock.util.frame.log;

public class LoggerData {
	
	public String filename = null;
	public long filesize = -1;
	public long state = -1;
	public static final int OPEN = 1;
	public static final int CLOSED = 2; 

}
