package com.obbenor.woodstock.bi.plugin.reportskin;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Default Skin</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 *   <ul>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.reportskin.DefaultSkin#getName <em>Name</em>}</li>
 *   </ul>
 * </p>
 *
 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage#getDefaultSkin()
 * @model extendedMetaData="name='Default-Skin' kind='empty'"
 *        extendedMetaData="name='reportskin:Default-Skin'"
 * @generated
 */
public interface DefaultSkin extends EObject {
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Name</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #setName(String)
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage#getDefaultSkin_Name()
	 * @model unsettable="true"
	 *        extendedMetaData="kind='attribute' name='name'"
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.obbenor.woodstock.bi.plugin.reportskin.DefaultSkin#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #getName()
	 * @generated
	 */
	void setName(String value);

	/**
	 * Unsets the value of the '{@link com.obbenor.woodstock.bi.plugin.reportskin.DefaultSkin#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetName()
	 * @see #getName()
	 * @see #setName(String)
	 * @generated
	 */
	void unsetName();

	/**
	 * Returns whether the value of the '{@link com.obbenor.woodstock.bi.plugin.reportskin.DefaultSkin#getName <em>Name</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Name</em>' attribute is set.
	 * @see #unsetName()
	 * @see #getName()
	 * @see #setName(String)
	 * @generated
	 */
	boolean isSetName();

} // DefaultSkin
