/*
 * Model object with a single string attribute, value, exposed both through typed accessors and
 * through EMF's reflective eGet, eSet, eUnset and eIsSet, which map the GROUP_BY__VALUE feature ID
 * onto those accessors. Changes reach registered adapters as SET notifications.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.groupBy;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class groupByImpl extends EObjectImpl implements groupBy {

	protected static final String VALUE_EDEFAULT = "";

	protected String value = VALUE_EDEFAULT;

	protected groupByImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DefPackage.eINSTANCE.getgroupBy();
	}

	public String getValue() {
		return value;
	}

	/**
	 * Notifies even when the new value equals the old one; the ENotificationImpl is only built
	 * when some adapter is listening.
	 */
	public void setValue(String newValue) {
		String oldValue = value;
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					DefPackage.GROUP_BY__VALUE, oldValue, value));
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP_BY__VALUE:
			return getValue();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP_BY__VALUE:
			setValue((String) newValue);
			return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP_BY__VALUE:
			// Unsetting restores VALUE_EDEFAULT through setValue, so listeners get a SET
			// notification for it.
			setValue(VALUE_EDEFAULT);
			return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP_BY__VALUE:
			// VALUE_EDEFAULT is non-null, so the equals branch runs: a null value counts as set,
			// and only a value equal to the default counts as unset.
			return VALUE_EDEFAULT == null ? value != null : !VALUE_EDEFAULT
					.equals(value);
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		// For an unresolved proxy only the base text is shown, without the value.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (value: ");
		result.append(value);
		result.append(')');
		return result.toString();
	}

} //groupByImpl
