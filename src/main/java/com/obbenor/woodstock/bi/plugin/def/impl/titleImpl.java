/*
 * Stores one optional title string together with a flag recording whether it was ever given.
 * setValue stores the text and raises the flag, while unsetValue restores null and lowers it, and
 * each notifies listeners with the old and new values. The reflective methods route the single
 * feature id to these typed methods and send any other feature to the dynamic fallbacks.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.title;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Title text. Its one feature is unsettable, so a title left out differs from one set to null.
 */
public class titleImpl extends EObjectImpl implements title
{
	protected static final String VALUE_EDEFAULT = null;
	protected String value = VALUE_EDEFAULT;
	protected boolean valueESet = false;

	protected titleImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return DefPackage.eINSTANCE.gettitle();
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String newValue)
	{
		// On a fresh title, setValue(null) leaves value at null but sends SET from null to null,
		// marked as a change of set state, and isSetValue() becomes true.
		String oldValue = value;
		value = newValue;
		boolean oldValueESet = valueESet;
		valueESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TITLE__VALUE, oldValue, value, !oldValueESet));
	}

	public void unsetValue()
	{
		// After setValue("Q"), unsetValue sends UNSET from "Q" to null with the state-change mark
		// true. Calling it again sends the same event with the mark false.
		String oldValue = value;
		boolean oldValueESet = valueESet;
		value = VALUE_EDEFAULT;
		valueESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.TITLE__VALUE, oldValue, VALUE_EDEFAULT, oldValueESet));
	}

	public boolean isSetValue()
	{
		return valueESet;
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.TITLE__VALUE:
				return getValue();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.TITLE__VALUE:
				setValue((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.TITLE__VALUE:
				unsetValue();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.TITLE__VALUE:
				// Decided by the flag alone, never by comparing value with null.
				return isSetValue();
		}
		return eDynamicIsSet(eFeature);
	}

	/**
	 * Unset features print as "<unset>", though their getters return the default.
	 */
	public String toString()
	{
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (value: ");
		// A title set to null prints "null" here, while one never set prints "<unset>".
		if (valueESet)
			result.append(value);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
} //titleImpl
