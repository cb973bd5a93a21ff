package com.obbenor.woodstock.workflow;

/**
 * The engine's own entries in the system content of a process step context.
 */
public class SystemWorkFlowContext {

	public static Object get(WFCBase wfc, String key) {
		return wfc.getSystemContent().get(key);
	}

	public static void set(WFCBase wfc, String key, Object value) {
		wfc.getSystemContent().put(key, value);
	}

	public static void remove(WFCBase wfc, String key) {
		wfc.getSystemContent().remove(key);
	}
}
