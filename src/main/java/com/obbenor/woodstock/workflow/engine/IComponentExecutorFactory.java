/*
 * Creates component executors by class name through their no-argument constructor and caches one
 * per name, so all callers share that instance and its state.
 */
package com.obbenor.woodstock.workflow.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the component executor of a class name, one instance per class.
 */
public class IComponentExecutorFactory {

	private static final Map executors = new HashMap();

	/**
	 * Synchronized, so two first calls cannot make two instances. On failure nothing is cached,
	 * and the next call tries again.
	 */
	public static synchronized IComponentExecutor getInstance(String className) {
		IComponentExecutor ce = (IComponentExecutor) executors.get(className);
		if (ce == null) {
			try {
				ce = (IComponentExecutor) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create component executor " + className + ": " + e, e);
			}
			executors.put(className, ce);
		}
		return ce;
	}
}
