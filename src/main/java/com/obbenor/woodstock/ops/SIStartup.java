package com.obbenor.woodstock.ops;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * Starts one named instance of this JVM: the object of the class named by setClassName (the one
 * its public static getInstance() keeps, else one made through its public no-argument
 * constructor), whose {@code startup(String instanceName, Hashtable args)} is then called (a class
 * without that method starts with getting the object). Threaded (the default), the
 * startup runs in a thread of its own named by the instance and start() returns at once;
 * otherwise it runs in the caller's thread and its failure is thrown from start().
 */
public class SIStartup {

	private String instanceName = null;

	private String className = null;

	private boolean threaded = true;

	private final Hashtable args = new Hashtable();

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setThreaded(boolean threaded) {
		this.threaded = threaded;
	}

	/**
	 * Makes the object of the class and starts it.
	 *
	 * @throws Exception when the class cannot be loaded or made, or (not threaded) its startup fails
	 */
	public void start() throws Exception {
		Class c = Class.forName(className);
		final Object target = instanceOf(c);
		final Method startup = findStartup(c);
		if (startup == null) {
			System.out.println("Started " + instanceName + " (" + className + ")");
			return;
		}
		if (!threaded) {
			System.out.println("Started " + instanceName + ": " + invoke(startup, target));
			return;
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					System.out.println("Started " + instanceName + ": " + invoke(startup, target));
				} catch (Exception e) {
					System.out.println("Error starting " + instanceName + " (" + className + "): " + e);
					e.printStackTrace();
				}
			}
		}, instanceName);
		t.start();
	}

	private static Object instanceOf(Class c) throws Exception {
		try {
			Method m = c.getMethod("getInstance", new Class[0]);
			if (Modifier.isStatic(m.getModifiers()) && c.isAssignableFrom(m.getReturnType())) {
				return invoke(m, null, new Object[0]);
			}
		} catch (NoSuchMethodException e) {
			// no instance kept by the class
		}
		return c.getConstructor().newInstance();
	}

	private static Method findStartup(Class c) {
		try {
			return c.getMethod("startup", new Class[] { String.class, Hashtable.class });
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private Object invoke(Method startup, Object target) throws Exception {
		return invoke(startup, target, new Object[] { instanceName, args });
	}

	private static Object invoke(Method m, Object target, Object[] parms) throws Exception {
		try {
			return m.invoke(target, parms);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw e;
		}
	}
}
