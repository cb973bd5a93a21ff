package com.obbenor.woodstock.bi.plugin.reportskin;

import com.obbenor.woodstock.bi.plugin.reportskin.impl.ReportskinFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage
 * @generated
 */
public interface ReportskinFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	ReportskinFactory eINSTANCE = new ReportskinFactoryImpl();

	/**
	 * Returns a new object of class '<em>Report Skins</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Report Skins</em>'.
	 * @generated
	 */
	ReportSkins createReportSkins();

	/**
	 * Returns a new object of class '<em>Default Skin</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Default Skin</em>'.
	 * @generated
	 */
	DefaultSkin createDefaultSkin();

	/**
	 * Returns a new object of class '<em>Variable</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Variable</em>'.
	 * @generated
	 */
	Variable createVariable();

	/**
	 * Returns a new object of class '<em>Skin</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Skin</em>'.
	 * @generated
	 */
	Skin createSkin();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	ReportskinPackage getReportskinPackage();

} //ReportskinFactory
