/*
 * Bundles scope, subsystem, name and optional format parameters for one log message.
 */
package com.obbenor.woodstock.util.frame.log;

public class LogMessage {
	
	private String scope;
	private String subsys;
	private String name;
	private Object[] params;
	
	public LogMessage(String scp, String sub, String nm) {
		this(scp, sub, nm, null);
	}
	
	public LogMessage(String scp, String sub, String nm, Object[] pms) {
		scope = scp;
		subsys = sub;
		name = nm;
		params = pms;
	}
	
	/**
	 * Joins the three parts with dots, for example "APP", "DB", "CONN" gives "APP.DB.CONN", and a
	 * null part prints as "null".
	 */
	public String getKey() {
		return new StringBuffer().append(scope)
	         .append(".").append(subsys)
	         .append(".").append(name).toString();
	}
	
	public Object[] getParams() {
		return params;
	}

}
