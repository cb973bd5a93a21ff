package com.obbenor.woodstock.gbm.common.ui.jgo.node;

/**
 * Node of the editor's drawing: only the making of node ids, which the GPL models use.
 */
public class FlowDrawNode {

	private static long sLastTime = 0;
	private static int sCount = 0;

	/**
	 * A new activity id, unique within this JVM: the time in milliseconds and a counter within
	 * that millisecond.
	 */
	public static synchronized String makeID() {
		long now = System.currentTimeMillis();
		if (now == sLastTime) {
			sCount++;
		} else {
			sLastTime = now;
			sCount = 0;
		}
		return now + "_" + sCount;
	}
}
