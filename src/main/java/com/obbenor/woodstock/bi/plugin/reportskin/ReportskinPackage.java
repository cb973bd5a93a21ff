package com.obbenor.woodstock.bi.plugin.reportskin;

import com.obbenor.woodstock.bi.plugin.reportskin.impl.ReportskinPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportskinFactory
 * @model kind="package"
 *        extendedMetaData="qualified='false'"
 * @generated
 */
public interface ReportskinPackage extends EPackage {
	/**
	 * The package name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "reportskin";

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "http://www.obbenor.com/bi/reportskin";

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "reportskin";

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	ReportskinPackage eINSTANCE = ReportskinPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.obbenor.woodstock.bi.plugin.reportskin.impl.ReportSkinsImpl <em>Report Skins</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.impl.ReportSkinsImpl
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.impl.ReportskinPackageImpl#getReportSkins()
	 * @generated
	 */
	int REPORT_SKINS = 0;

	/**
	 * The feature id for the '<em><b>Skin</b></em>' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int REPORT_SKINS__SKIN = 0;

	/**
	 * The feature id for the '<em><b>Default Skin</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int REPORT_SKINS__DEFAULT_SKIN = 1;

	/**
	 * The number of structural features of the '<em>Report Skins</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int REPORT_SKINS_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.obbenor.woodstock.bi.plugin.reportskin.impl.DefaultSkinImpl <em>Default Skin</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.impl.DefaultSkinImpl
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.impl.ReportskinPackageImpl#getDefaultSkin()
	 * @generated
	 */
	int DEFAULT_SKIN = 1;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DEFAULT_SKIN__NAME = 0;

	/**
	 * The number of structural features of the '<em>Default Skin</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int DEFAULT_SKIN_FEATURE_COUNT = 1;

	/**
	 * The meta object id for the '{@link com.obbenor.woodstock.bi.plugin.reportskin.impl.VariableImpl <em>Variable</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.impl.VariableImpl
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.impl.ReportskinPackageImpl#getVariable()
	 * @generated
	 */
	int VARIABLE = 2;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE__NAME = 0;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE__VALUE = 1;

	/**
	 * The number of structural features of the '<em>Variable</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int VARIABLE_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.obbenor.woodstock.bi.plugin.reportskin.impl.SkinImpl <em>Skin</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.impl.SkinImpl
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.impl.ReportskinPackageImpl#getSkin()
	 * @generated
	 */
	int SKIN = 3;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int SKIN__NAME = 0;

	/**
	 * The feature id for the '<em><b>Variable</b></em>' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int SKIN__VARIABLE = 1;

	/**
	 * The number of structural features of the '<em>Skin</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int SKIN_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '<em>skinvars</em>' enum.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.skinvars
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.impl.ReportskinPackageImpl#getskinvars()
	 * @generated
	 */
	int SKINVARS = 4;


	/**
	 * Returns the meta object for class '{@link com.obbenor.woodstock.bi.plugin.reportskin.ReportSkins <em>Report Skins</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Report Skins</em>'.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportSkins
	 * @generated
	 */
	EClass getReportSkins();

	/**
	 * Returns the meta object for the containment reference list '{@link com.obbenor.woodstock.bi.plugin.reportskin.ReportSkins#getSkin <em>Skin</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Skin</em>'.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportSkins#getSkin()
	 * @see #getReportSkins()
	 * @generated
	 */
	EReference getReportSkins_Skin();

	/**
	 * Returns the meta object for the containment reference '{@link com.obbenor.woodstock.bi.plugin.reportskin.ReportSkins#getDefaultSkin <em>Default Skin</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference '<em>Default Skin</em>'.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportSkins#getDefaultSkin()
	 * @see #getReportSkins()
	 * @generated
	 */
	EReference getReportSkins_DefaultSkin();

	/**
	 * Returns the meta object for class '{@link com.obbenor.woodstock.bi.plugin.reportskin.DefaultSkin <em>Default Skin</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Default Skin</em>'.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.DefaultSkin
	 * @generated
	 */
	EClass getDefaultSkin();

	/**
	 * Returns the meta object for the attribute '{@link com.obbenor.woodstock.bi.plugin.reportskin.DefaultSkin#getName <em>Name</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.DefaultSkin#getName()
	 * @see #getDefaultSkin()
	 * @generated
	 */
	EAttribute getDefaultSkin_Name();

	/**
	 * Returns the meta object for class '{@link com.obbenor.woodstock.bi.plugin.reportskin.Variable <em>Variable</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Variable</em>'.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.Variable
	 * @generated
	 */
	EClass getVariable();

	/**
	 * Returns the meta object for the attribute '{@link com.obbenor.woodstock.bi.plugin.reportskin.Variable#getName <em>Name</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.Variable#getName()
	 * @see #getVariable()
	 * @generated
	 */
	EAttribute getVariable_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.obbenor.woodstock.bi.plugin.reportskin.Variable#getValue <em>Value</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Value</em>'.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.Variable#getValue()
	 * @see #getVariable()
	 * @generated
	 */
	EAttribute getVariable_Value();

	/**
	 * Returns the meta object for class '{@link com.obbenor.woodstock.bi.plugin.reportskin.Skin <em>Skin</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Skin</em>'.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.Skin
	 * @generated
	 */
	EClass getSkin();

	/**
	 * Returns the meta object for the attribute '{@link com.obbenor.woodstock.bi.plugin.reportskin.Skin#getName <em>Name</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.Skin#getName()
	 * @see #getSkin()
	 * @generated
	 */
	EAttribute getSkin_Name();

	/**
	 * Returns the meta object for the containment reference list '{@link com.obbenor.woodstock.bi.plugin.reportskin.Skin#getVariable <em>Variable</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Variable</em>'.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.Skin#getVariable()
	 * @see #getSkin()
	 * @generated
	 */
	EReference getSkin_Variable();

	/**
	 * Returns the meta object for enum '{@link com.obbenor.woodstock.bi.plugin.reportskin.skinvars <em>skinvars</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for enum '<em>skinvars</em>'.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.skinvars
	 * @generated
	 */
	EEnum getskinvars();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	ReportskinFactory getReportskinFactory();

} //ReportskinPackage
