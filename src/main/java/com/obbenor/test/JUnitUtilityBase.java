package com.obbenor.test;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class JUnitUtilityBase {
	
	public JUnitUtilityBase() {

	}

	/**
	 * Returns a JUnit Test implementation, or null. The JUnitTestCase class
	 * should extend BaseTestCase. The implementation should only
	 * use the constructor that takes a String as an argument.
	 */
	public BaseTestCase getTest(String implName) {
		BaseTestCase test = null;
		try {
			 Class testClass = Class.forName(implName);
			 Constructor<?> cons = testClass.getConstructor(String.class);
			 test = (BaseTestCase) cons.newInstance("fooey");
		} catch (NoSuchMethodException | ClassNotFoundException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
			// do nothing.
		}
		return test;
	}

	/**
	 * Initialize the BaseTestCase by passing the given properties to it.
	 */
	public void initializeTest(BaseTestCase test, Properties props) {
		test.setProperties(props);
	}

	/**
	 * Run the test.
	 * 
	 * This method is responsible of setting up and tearing down the test using
	 * reflection to call private or public setUp or tearDown methods.
	 */
	public void runTest(BaseTestCase test, String methodName) throws Exception {
		Class testClz = test.getClass();
		// get all the methods on the test class.
		Method[] methods = getAllDeclaredMethods(testClz);
		// find the test's setUp and tearDown methods.
		Method setup = findZeroArgReturnVoidMethod("setUp", methods);
		Method teardown = findZeroArgReturnVoidMethod("tearDown", methods);
		// find the method we're supposed to call in the test, return void with
		// no args.
		Method method = findZeroArgReturnVoidMethod(methodName, methods);
		if (method == null) {
			// if no void method, find one with any return type.
			method = findZeroArgMethod(methodName, methods, null);
		}
		if (setup != null) {
			setup.setAccessible(true);
			setup.invoke(test, (Object[]) null);
		}
		try {
			if (method != null) {
				method.setAccessible(true);
				method.invoke(test, (Object[]) null);
			} else {
				throw new NoSuchMethodException("Method " + methodName
						+ " doesn't exist in test class.");
			}
		} finally {
			if (teardown != null) {
				teardown.setAccessible(true);
				teardown.invoke(test, (Object[]) null);
			}
		}
	}

	/**
	 * Get all the methods that are declared on the class, including inherited.
	 * Removes duplicate methods (for example: overriden ones) as well.
	 */
	private Method[] getAllDeclaredMethods(Class clz) {
		List<Method> methods = new ArrayList<Method>();
		Class currentClass = clz;
		while (currentClass != null) {
			// get current methods.
			List<Method> classMethods = Arrays.asList(currentClass
					.getDeclaredMethods());
			// remove equivalent methods (overriden for example), because the
			// subclass's version overrides the superclass's version.
			classMethods = removeEquivalentMethods(classMethods, methods);
			methods.addAll(classMethods);
			currentClass = currentClass.getSuperclass();
		}
		return methods.toArray(new Method[methods.size()]);
	}

	/**
	 * Takes a list of methods and removes methods that are the same (same name
	 * and same arguments).
	 */
	private List<Method> removeEquivalentMethods(List<Method> methods,
			List<Method> compareMethods) {
		List<Method> removeMethods = new ArrayList<Method>();
		for (int i = 0; i < methods.size(); i++) {
			Method m = methods.get(i);
			if (existsEquivalentMethod(m, compareMethods)) {
				removeMethods.add(m);
			}
		}
		List<Method> resultMethods = new ArrayList<Method>();
		for (Iterator<Method> it = methods.iterator(); it.hasNext();) {
			Method m = it.next();
			if (!removeMethods.contains(m)) {
				resultMethods.add(m);
			}
		}
		return resultMethods;
	}

	/**
	 * Finds if there is a same method in the list of methods.
	 */
	private boolean existsEquivalentMethod(Method m, List<Method> compareMethods) {
		for (int i = 0; i < compareMethods.size(); i++) {
			Method compare = compareMethods.get(i);
			if (areMethodsEquivalent(m, compare)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns if two methods are the same -- meaning same name and same
	 * parameters.
	 */
	private boolean areMethodsEquivalent(Method m1, Method m2) {
		if (!m1.getName().equals(m2.getName())) {
			return false;
		}
		Class[] p1 = m1.getParameterTypes();
		Class[] p2 = m2.getParameterTypes();
		if (p1.length != p2.length) {
			return false;
		}
		for (int i = 0; i < p1.length; i++) {
			Class parm1 = p1[i];
			Class parm2 = p2[i];
			if (!parm1.getName().equals(parm2.getName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Finds a Method that takes no arguments and returns void.
	 */
	private Method findZeroArgReturnVoidMethod(String methodName,
			Method[] methods) {
		return findZeroArgMethod(methodName, methods, "void");
	}

	private Method findZeroArgMethod(String methodName, Method[] methods,
			String returnType) {
		Method result = null;
		try {
			for (int i = 0; i < methods.length; i++) {
				Method m = methods[i];
				if (methodName.equals(m.getName())
						&& m.getParameterTypes().length == 0
						&& (returnType == null || m.getReturnType().getName()
								.equals(returnType) )) {
					result = m;
					break;
				}
			}
		} catch (Exception e) {
			// do nothing
		}
		return result;
	}

}
