package com.obbenor.woodstock.bi.plugin.def.tests;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * <!-- begin-user-doc -->
 * A test suite for the '<em><b>def</b></em>' package.
 * <!-- end-user-doc -->
 * @generated
 */
public class DefTests
	extends TestSuite {

	/**
	 * Runs the test suite.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static void main(String[] args) {
		TestRunner.run(suite());
	}

	/**
	 * Returns the suite.  This is required to use the JUnit Launcher.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static Test suite() {
		TestSuite suite = new DefTests("def Tests");
		return suite;
	}

	/**
	 * Constructs a new Def test suite with the given name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public DefTests(String name) {
		super(name);
	}

} //DefTests
