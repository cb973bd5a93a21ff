package com.obbenor.woodstock.workflow.queue;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.WorkFlowContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The contexts of queued processes kept in memory, by step id; and the count of those queued
 * without (noapp useShadowCache: the cache also keeps a copy of what it hands out).
 */
public class wfContextCache {

	public static boolean useShadowCache = "true".equalsIgnoreCase(Manager.getProperty("noapp", "useShadowCache"));

	private static final Map CACHE = new HashMap();
	private static long notCached = 0;

	private wfContextCache() {
	}

	static synchronized void put(String wfcId, WorkFlowContext wfc) {
		CACHE.put(wfcId, wfc);
	}

	static synchronized WorkFlowContext remove(String wfcId) {
		return (WorkFlowContext) (useShadowCache ? CACHE.get(wfcId) : CACHE.remove(wfcId));
	}

	static synchronized WorkFlowContext peek(String wfcId) {
		return (WorkFlowContext) CACHE.get(wfcId);
	}

	/**
	 * Counts a process queued without its context in memory.
	 */
	public static synchronized void trackNoCache() {
		notCached++;
	}

	public static synchronized String status() {
		return "cached " + CACHE.size() + ", not cached " + notCached;
	}
}
