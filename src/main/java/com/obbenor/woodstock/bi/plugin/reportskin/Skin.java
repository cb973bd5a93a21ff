package com.obbenor.woodstock.bi.plugin.reportskin;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Skin</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 *   <ul>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.reportskin.Skin#getName <em>Name</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.reportskin.Skin#getVariable <em>Variable</em>}</li>
 *   </ul>
 * </p>
 *
 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage#getSkin()
 * @model extendedMetaData="name='Skin' kind='elementOnly'"
 *        extendedMetaData="name='reportskin:Skin'"
 * @generated
 */
public interface Skin extends EObject {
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
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage#getSkin_Name()
	 * @model unsettable="true" required="true"
	 *        extendedMetaData="kind='attribute' name='name'"
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.obbenor.woodstock.bi.plugin.reportskin.Skin#getName <em>Name</em>}' attribute.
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
	 * Unsets the value of the '{@link com.obbenor.woodstock.bi.plugin.reportskin.Skin#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetName()
	 * @see #getName()
	 * @see #setName(String)
	 * @generated
	 */
	void unsetName();

	/**
	 * Returns whether the value of the '{@link com.obbenor.woodstock.bi.plugin.reportskin.Skin#getName <em>Name</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Name</em>' attribute is set.
	 * @see #unsetName()
	 * @see #getName()
	 * @see #setName(String)
	 * @generated
	 */
	boolean isSetName();

	/**
	 * Returns the value of the '<em><b>Variable</b></em>' containment reference list.
	 * The list contents are of type {@link com.obbenor.woodstock.bi.plugin.reportskin.Variable}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Variable</em>' containment reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Variable</em>' containment reference list.
	 * @see com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage#getSkin_Variable()
	 * @model type="com.obbenor.woodstock.bi.plugin.reportskin.Variable" containment="true" required="true"
	 *        extendedMetaData="kind='element' name='variable' namespace='##targetNamespace'"
	 * @generated
	 */
	EList getVariable();

} // Skin
