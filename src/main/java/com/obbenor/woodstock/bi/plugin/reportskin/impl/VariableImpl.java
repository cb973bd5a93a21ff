/*
 * An EMF model object holding two unsettable features: name, an enum literal, and value, a String.
 * Each feature keeps a separate flag recording whether it was explicitly set, so "set to the
 * default" and "never set" stay distinct. The setters and unsetters update the value and the flag
 * together and notify adapters when any are attached. The reflective eGet, eSet, eUnset and eIsSet
 * dispatch by feature ID to those accessors, and hand any other feature to EMF's dynamic handling.
 */
package com.obbenor.woodstock.bi.plugin.reportskin.impl;

import com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage;
import com.obbenor.woodstock.bi.plugin.reportskin.Variable;
import com.obbenor.woodstock.bi.plugin.reportskin.skinvars;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * One skin variable: its name (a skinvars literal) and its value, both unsettable.
 */
public class VariableImpl extends EObjectImpl implements Variable
{
	protected static final skinvars NAME_EDEFAULT = skinvars.NONE_LITERAL;
	/**
	 * Starts as NONE_LITERAL with nameESet false, so getName returns NONE_LITERAL while isSetName
	 * is false.
	 */
	protected skinvars name = NAME_EDEFAULT;
	protected boolean nameESet = false;

	protected static final String VALUE_EDEFAULT = null;
	protected String value = VALUE_EDEFAULT;
	protected boolean valueESet = false;

	protected VariableImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return ReportskinPackage.eINSTANCE.getVariable();
	}

	public skinvars getName()
	{
		return name;
	}

	public void setName(skinvars newName)
	{
		skinvars oldName = name;
		// A null name is stored as NONE_LITERAL, yet the feature still counts as set.
		name = newName == null ? NAME_EDEFAULT : newName;
		boolean oldNameESet = nameESet;
		nameESet = true;
		// The final argument tells listeners whether this call changed the set state, and it is
		// true only on the first set after an unset.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ReportskinPackage.VARIABLE__NAME, oldName, name, !oldNameESet));
	}

	public void unsetName()
	{
		skinvars oldName = name;
		boolean oldNameESet = nameESet;
		// Resets to the default before clearing the flag, so the UNSET notification carries the
		// old value and the default as the new value.
		name = NAME_EDEFAULT;
		nameESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ReportskinPackage.VARIABLE__NAME, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName()
	{
		return nameESet;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String newValue)
	{
		String oldValue = value;
		// Null is stored as given, so after setValue(null) getValue returns null and isSetValue
		// returns true.
		value = newValue;
		boolean oldValueESet = valueESet;
		valueESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ReportskinPackage.VARIABLE__VALUE, oldValue, value, !oldValueESet));
	}

	public void unsetValue()
	{
		String oldValue = value;
		boolean oldValueESet = valueESet;
		value = VALUE_EDEFAULT;
		valueESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ReportskinPackage.VARIABLE__VALUE, oldValue, VALUE_EDEFAULT, oldValueESet));
	}

	public boolean isSetValue()
	{
		return valueESet;
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case ReportskinPackage.VARIABLE__NAME:
				return getName();
			case ReportskinPackage.VARIABLE__VALUE:
				return getValue();
		}
		// Feature IDs not handled here fall through to the dynamic lookup instead of failing.
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case ReportskinPackage.VARIABLE__NAME:
				// The cast throws ClassCastException if the value is not a skinvars, and null
				// becomes NONE_LITERAL in setName.
				setName((skinvars)newValue);
				return;
			case ReportskinPackage.VARIABLE__VALUE:
				setValue((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case ReportskinPackage.VARIABLE__NAME:
				unsetName();
				return;
			case ReportskinPackage.VARIABLE__VALUE:
				unsetValue();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case ReportskinPackage.VARIABLE__NAME:
				return isSetName();
			case ReportskinPackage.VARIABLE__VALUE:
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
		result.append(" (name: ");
		if (nameESet)
			result.append(name);
		else
			result.append("<unset>");
		result.append(", value: ");
		if (valueESet)
			result.append(value);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
} //VariableImpl
