package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.util.frame.Manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Failure tests of the engine's start paths: with the property set "workflows" key
 * test.enabled=true every process is under test until a test turns it off; test.wedispatch and
 * test.wedispatchwfc make the start paths give up on their first failure.
 */
public class TestProperties {

	private static final Map testOff = new HashMap();

	private static boolean prop(String key) {
		return "true".equalsIgnoreCase(Manager.getProperty("workflows", key, true));
	}

	public static synchronized boolean getTestOn(long wfId) {
		return prop("test.enabled") && !testOff.containsKey(Long.valueOf(wfId));
	}

	public static synchronized void setTestOn(long wfId, boolean on) {
		if (on) {
			testOff.remove(Long.valueOf(wfId));
		} else {
			testOff.put(Long.valueOf(wfId), Boolean.TRUE);
		}
	}

	public static boolean getWedispatch(long wfId) {
		return prop("test.wedispatch");
	}

	public static boolean getWedispatchwfc(long wfId) {
		return prop("test.wedispatchwfc");
	}
}
