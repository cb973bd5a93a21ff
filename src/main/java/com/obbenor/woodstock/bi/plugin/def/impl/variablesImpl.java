/*
 * Owns an ordered containment list of variable objects and exposes it through both the typed
 * getter and the reflective EMF methods. The list is created on first access, and the reflective
 * methods replace, clear or test its contents.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.variable;
import com.obbenor.woodstock.bi.plugin.def.variables;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Holds the report's variable entries (feature 0, a containment list).
 */
public class variablesImpl extends EObjectImpl implements variables
{
	/**
	 * Stays null until getVariable first runs. eIsSet reads the field directly, so checking it
	 * does not create the list.
	 */
	protected EList variable = null;

	protected variablesImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return DefPackage.eINSTANCE.getvariables();
	}

	public EList getVariable()
	{
		if (variable == null) {
			// Bound to this owner and feature ID as a containment list. Adding a child therefore
			// makes this object its container and takes the child out of any previous container.
			variable = new EObjectContainmentEList(variable.class, this, DefPackage.VARIABLES__VARIABLE);
		}
		return variable;
	}

	/**
	 * Called when a contained child moves to another container: drops it from this one.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs)
	{
		// A non-negative ID names one of this object's features. A negative ID stands for the link
		// to its own container, which is cleared below.
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case DefPackage.VARIABLES__VARIABLE:
					return ((InternalEList)getVariable()).basicRemove(otherEnd, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.VARIABLES__VARIABLE:
				return getVariable();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.VARIABLES__VARIABLE:
				// Replaces the contents by clearing first and then adding all. newValue must be a
				// Collection, or the cast throws ClassCastException.
				getVariable().clear();
				getVariable().addAll((Collection)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.VARIABLES__VARIABLE:
				getVariable().clear();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.VARIABLES__VARIABLE:
				// An empty list counts as not set, so eSet with an empty collection leaves eIsSet
				// false.
				return variable != null && !variable.isEmpty();
		}
		return eDynamicIsSet(eFeature);
	}
} //variablesImpl
