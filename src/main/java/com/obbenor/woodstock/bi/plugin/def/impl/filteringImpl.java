/*
 * Model object holding one containment list of filter children, built on EMF's EObjectImpl.
 * getFilter creates the list lazily. The reflective eGet, eSet, eUnset and eIsSet route the
 * FILTERING__FILTER feature ID to that list and pass any other feature to the dynamic fallbacks.
 * EMF calls eInverseRemove when a child leaves this object or when this object leaves its own
 * container.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.filter;
import com.obbenor.woodstock.bi.plugin.def.filtering;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class filteringImpl extends EObjectImpl implements filtering {

	/**
	 * Stays null until first read; eIsSet relies on that, reporting unset for both a null and an
	 * empty list.
	 */
	protected EList filter = null;

	protected filteringImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DefPackage.eINSTANCE.getfiltering();
	}

	public EList getFilter() {
		if (filter == null) {
			// A containment list makes this object the container of each added filter, so adding
			// one moves it out of any former container.
			filter = new EObjectContainmentEList(
					filter.class, this, DefPackage.FILTERING__FILTER);
		}
		return filter;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
			case DefPackage.FILTERING__FILTER:
				return ((InternalEList) getFilter()).basicRemove(otherEnd,
						msgs);
			default:
				return eDynamicInverseRemove(otherEnd, featureID, baseClass,
						msgs);
			}
		}
		// A negative feature ID means this object's own container is dropping it, so only the
		// container link is cleared.
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.FILTERING__FILTER:
			return getFilter();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.FILTERING__FILTER:
			getFilter().clear();
			getFilter().addAll((Collection) newValue);
			return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.FILTERING__FILTER:
			getFilter().clear();
			return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.FILTERING__FILTER:
			return filter != null && !filter.isEmpty();
		}
		return eDynamicIsSet(eFeature);
	}

} //filteringImpl
