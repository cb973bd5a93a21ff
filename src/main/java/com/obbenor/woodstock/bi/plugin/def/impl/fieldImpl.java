/*
 * Holds one field's name and data type as plain attributes with no set flags, so whether a feature
 * counts as set is decided by comparing it with its default. Setters send SET notifications when
 * listeners are attached. The reflective methods switch on the feature ID and delegate to the
 * typed accessors, sending other features to the dynamic fallbacks.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.dataTypeEnum;
import com.obbenor.woodstock.bi.plugin.def.field;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * A named field and its data type (default Integer, from the package).
 */
public class fieldImpl extends EObjectImpl implements field
{
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected static final dataTypeEnum DATA_TYPE_EDEFAULT = dataTypeEnum.INTEGER_LITERAL;
	protected dataTypeEnum dataType = DATA_TYPE_EDEFAULT;

	protected fieldImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return DefPackage.eINSTANCE.getfield();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String newName)
	{
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.FIELD__NAME, oldName, name));
	}

	public dataTypeEnum getDataType()
	{
		return dataType;
	}

	public void setDataType(dataTypeEnum newDataType)
	{
		dataTypeEnum oldDataType = dataType;
		// null maps to INTEGER_LITERAL, so the data type is never null.
		dataType = newDataType == null ? DATA_TYPE_EDEFAULT : newDataType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.FIELD__DATA_TYPE, oldDataType, dataType));
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.FIELD__NAME:
				return getName();
			case DefPackage.FIELD__DATA_TYPE:
				return getDataType();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.FIELD__NAME:
				setName((String)newValue);
				return;
			case DefPackage.FIELD__DATA_TYPE:
				setDataType((dataTypeEnum)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.FIELD__NAME:
				// Unsetting is done by setting the default through the setter, so listeners
				// receive a SET notification, not an UNSET.
				setName(NAME_EDEFAULT);
				return;
			case DefPackage.FIELD__DATA_TYPE:
				setDataType(DATA_TYPE_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.FIELD__NAME:
				// With a null default, this reduces to name != null.
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case DefPackage.FIELD__DATA_TYPE:
				// Because the check compares with the default, setDataType(INTEGER_LITERAL) still
				// reports the feature as unset. Enum literals are single instances, so != is
				// enough.
				return dataType != DATA_TYPE_EDEFAULT;
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString()
	{
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		// A null name prints as the text null.
		result.append(name);
		result.append(", dataType: ");
		result.append(dataType);
		result.append(')');
		return result.toString();
	}
} //fieldImpl
