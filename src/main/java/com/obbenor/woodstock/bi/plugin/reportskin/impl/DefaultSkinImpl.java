/*
 * Holds one optional name string for a default skin model object, and tracks separately whether
 * that name has been explicitly set, so a null passed to setName still counts as set. setName,
 * unsetName and isSetName change the value and its set flag together, and emit SET or UNSET
 * notifications when listeners are attached. The reflective eGet, eSet, eUnset and eIsSet map the
 * name feature ID to those accessors and pass any other feature to the dynamic handlers.
 */
package com.obbenor.woodstock.bi.plugin.reportskin.impl;

import com.obbenor.woodstock.bi.plugin.reportskin.DefaultSkin;
import com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class DefaultSkinImpl extends EObjectImpl implements
		DefaultSkin {
	/**
	 * unsetName restores this value. Because it is null, an unset name and a name set to null hold
	 * the same value and differ only in nameESet.
	 */
	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	/**
	 * Becomes true once setName runs and false again after unsetName. isSetName, eIsSet and
	 * toString read this flag instead of testing name for null.
	 */
	protected boolean nameESet = false;

	protected DefaultSkinImpl() {
		super();
	}

	/**
	 * Supplies the metaclass from the package singleton; eDerivedStructuralFeatureID resolves
	 * feature IDs against it.
	 */
	protected EClass eStaticClass() {
		return ReportskinPackage.eINSTANCE.getDefaultSkin();
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// The previous flag is captured before it is forced true, so the last notification
		// argument, !oldNameESet, marks a change of set state only on the first set after
		// construction or after an unset.
		boolean oldNameESet = nameESet;
		nameESet = true;
		// The notification object is only built when eNotificationRequired reports listeners.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					ReportskinPackage.DEFAULT_SKIN__NAME, oldName, name,
					!oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = nameESet;
		// Both value and flag are reset; passing oldNameESet means unsetting an already unset name
		// reports no change of set state.
		name = NAME_EDEFAULT;
		nameESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					ReportskinPackage.DEFAULT_SKIN__NAME, oldName,
					NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return nameESet;
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case ReportskinPackage.DEFAULT_SKIN__NAME:
			return getName();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case ReportskinPackage.DEFAULT_SKIN__NAME:
			setName((String) newValue);
			return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case ReportskinPackage.DEFAULT_SKIN__NAME:
			unsetName();
			return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case ReportskinPackage.DEFAULT_SKIN__NAME:
			return isSetName();
		}
		return eDynamicIsSet(eFeature);
	}

	/**
	 * Proxies print only the base form. Otherwise a never-set name prints as "<unset>", while a
	 * name explicitly set to null is appended as "null".
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if (nameESet)
			result.append(name);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
