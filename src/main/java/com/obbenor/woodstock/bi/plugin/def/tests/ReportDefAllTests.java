package com.obbenor.woodstock.bi.plugin.def.tests;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * <!-- begin-user-doc -->
 * A test suite for the '<em><b>ReportDef</b></em>' model.
 * <!-- end-user-doc -->
 * @generated
 */
public class ReportDefAllTests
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
		TestSuite suite = new ReportDefAllTests("ReportDef Tests");
		return suite;
	}

	/**
	 * Constructs a new ReportDef test suite with the given name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ReportDefAllTests(String name) {
		super(name);
	}

} //ReportDefAllTests
