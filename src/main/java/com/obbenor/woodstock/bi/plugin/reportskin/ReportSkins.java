package com.obbenor.woodstock.bi.plugin.reportskin;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Report Skins</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 *   <ul>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.reportskin.ReportSkins#getSkin <em>Skin</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.reportskin.ReportSkins#getDefaultSkin <em>Default Skin</em>}</li>
 *   </ul>
 * </p>
 *
 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage#getReportSkins()
 * @model extendedMetaData="name='Report-Skins' kind='elementOnly'"
 *        extendedMetaData="name='reportskin:Report-Skins'"
 * @generated
 */
public interface ReportSkins extends EObject {
	/**
	 * Returns the value of the '<em><b>Skin</b></em>' containment reference list.
	 * The list contents are of type {@link com.obbenor.woodstock.bi.plugin.reportskin.Skin}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Skin</em>' containment reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Skin</em>' containment reference list.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage#getReportSkins_Skin()
	 * @model type="com.obbenor.woodstock.bi.plugin.reportskin.Skin" containment="true" required="true"
	 *        extendedMetaData="kind='element' name='skin' namespace='##targetNamespace'"
	 * @generated
	 */
	EList getSkin();

	/**
	 * Returns the value of the '<em><b>Default Skin</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Default Skin</em>' containment reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Default Skin</em>' containment reference.
	 * @see #setDefaultSkin(DefaultSkin)
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage#getReportSkins_DefaultSkin()
	 * @model containment="true"
	 *        extendedMetaData="kind='element' name='default-skin' namespace='##targetNamespace'"
	 * @generated
	 */
	DefaultSkin getDefaultSkin();

	/**
	 * Sets the value of the '{@link com.obbenor.woodstock.bi.plugin.reportskin.ReportSkins#getDefaultSkin <em>Default Skin</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Default Skin</em>' containment reference.
	 * @see #getDefaultSkin()
	 * @generated
	 */
	void setDefaultSkin(DefaultSkin value);

} // ReportSkins
