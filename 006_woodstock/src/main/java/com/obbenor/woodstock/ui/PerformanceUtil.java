package com.obbenor.woodstock.ui;

/**
 * Helpers of the performance tuning of a node.
 */
public class PerformanceUtil {

	/**
	 * Whether the tuning key names a memory setting (MEMORY, MEMORY_CONTAINER ..., also after an
	 * OS prefix such as "Linux-64."), which the tuning defaults never recompute.
	 */
	public boolean isKeyMacthesMemoryProp(String key) {
		if (key == null)
			return false;
		String k = key.substring(key.lastIndexOf('.') + 1);
		return k.startsWith("MEMORY");
	}
}
