package com.obbenor.woodstock.bi.plugin.reportskin;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Variable</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 *   <ul>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.reportskin.Variable#getName <em>Name</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.reportskin.Variable#getValue <em>Value</em>}</li>
 *   </ul>
 * </p>
 *
 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage#getVariable()
 * @model extendedMetaData="name='Variable' kind='empty'"
 *        extendedMetaData="name='reportskin:Variable'"
 * @generated
 */
public interface Variable extends EObject {
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * The literals are from the enumeration {@link com.obbenor.woodstock.bi.plugin.reportskin.skinvars}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Name</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.skinvars
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #setName(skinvars)
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage#getVariable_Name()
	 * @model unsettable="true"
	 *        extendedMetaData="kind='attribute' name='name'"
	 * @generated
	 */
	skinvars getName();

	/**
	 * Sets the value of the '{@link com.obbenor.woodstock.bi.plugin.reportskin.Variable#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.skinvars
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #getName()
	 * @generated
	 */
	void setName(skinvars value);

	/**
	 * Unsets the value of the '{@link com.obbenor.woodstock.bi.plugin.reportskin.Variable#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.skinvars
	 * @see #isSetName()
	 * @see #getName()
	 * @see #setName(skinvars)
	 * @generated
	 */
	void unsetName();

	/**
	 * Returns whether the value of the '{@link com.obbenor.woodstock.bi.plugin.reportskin.Variable#getName <em>Name</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Name</em>' attribute is set.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.skinvars
	 * @see #unsetName()
	 * @see #getName()
	 * @see #setName(skinvars)
	 * @generated
	 */
	boolean isSetName();

	/**
	 * Returns the value of the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Value</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Value</em>' attribute.
	 * @see #isSetValue()
	 * @see #unsetValue()
	 * @see #setValue(String)
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage#getVariable_Value()
	 * @model unsettable="true"
	 *        extendedMetaData="kind='attribute' name='value'"
	 * @generated
	 */
	String getValue();

	/**
	 * Sets the value of the '{@link com.obbenor.woodstock.bi.plugin.reportskin.Variable#getValue <em>Value</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Value</em>' attribute.
	 * @see #isSetValue()
	 * @see #unsetValue()
	 * @see #getValue()
	 * @generated
	 */
	void setValue(String value);

	/**
	 * Unsets the value of the '{@link com.obbenor.woodstock.bi.plugin.reportskin.Variable#getValue <em>Value</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetValue()
	 * @see #getValue()
	 * @see #setValue(String)
	 * @generated
	 */
	void unsetValue();

	/**
	 * Returns whether the value of the '{@link com.obbenor.woodstock.bi.plugin.reportskin.Variable#getValue <em>Value</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Value</em>' attribute is set.
	 * @see #unsetValue()
	 * @see #getValue()
	 * @see #setValue(String)
	 * @generated
	 */
	boolean isSetValue();

} // Variable
