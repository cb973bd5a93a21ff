/*
 * Owns a containment list of field objects. The list is created on first access, bound to this
 * object and to feature FIELDS__FIELD, and the reflective methods read, replace or clear it.
 * eInverseRemove is the hook the containment machinery calls to take a child out of this list or
 * to clear this object's own container link.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.field;
import com.obbenor.woodstock.bi.plugin.def.fields;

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
 * Holds the report's field entries (feature 0, a containment list).
 */
public class fieldsImpl extends EObjectImpl implements fields
{
	protected EList field = null;

	protected fieldsImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return DefPackage.eINSTANCE.getfields();
	}

	public EList getField()
	{
		// Created lazily; eIsSet reads the field directly, so checking never creates an empty
		// list.
		if (field == null) {
			field = new EObjectContainmentEList(field.class, this, DefPackage.FIELDS__FIELD);
		}
		return field;
	}

	/**
	 * Called when a contained child moves to another container: drops it from this one.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs)
	{
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case DefPackage.FIELDS__FIELD:
					return ((InternalEList)getField()).basicRemove(otherEnd, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		// A negative featureID refers to this object's container rather than one of its own
		// features, so the container link is cleared.
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.FIELDS__FIELD:
				return getField();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.FIELDS__FIELD:
				// Replaces the contents: the list is cleared first, then all of newValue is added,
				// and newValue must be a Collection.
				getField().clear();
				getField().addAll((Collection)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.FIELDS__FIELD:
				getField().clear();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.FIELDS__FIELD:
				// An empty list counts as unset, the same as a list that was never created.
				return field != null && !field.isEmpty();
		}
		return eDynamicIsSet(eFeature);
	}
} //fieldsImpl
