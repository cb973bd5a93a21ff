/*
 * Static entry points that pass each start or stop event, in turn, to every ISimplePerfLogger
 * extender held by the shared singleton.
 */
package com.obbenor.woodstock.util.frame;

import com.obbenor.woodstock.util.GenericExtension;

public class SimplePerfLogger extends GenericExtension<ISimplePerfLogger> {
	/**
	 * Numeric ids for callers to pass as the id argument.
	 */
	public static final int ENGINE=2;
	public static final int DOC_PERSIST=6;
	public static final int JDBCSERVICE = 7;

	private static final SimplePerfLogger instance = new SimplePerfLogger();
	
	public static final SimplePerfLogger getInstance() {
		return instance;
	}
	
	public static final void startLogging(String info, int id)
	{
		for (ISimplePerfLogger e : instance.getExtenders())
			e.startLogging(info,id);
	}

	public static final void stopLogging(String info, int id)
	{
		for(ISimplePerfLogger e : instance.getExtenders())
			e.stopLogging(info,id);
	}
}
