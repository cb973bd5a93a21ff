/*
 * Holds a config model object whose only modeled content is a list of contained filter objects.
 * The list is created on first use by getFilter, and the reflective methods go through that
 * getter, while eIsSet reads the field directly. Through the inverse-remove hook, EMF can drop a
 * filter from the list when it leaves this container.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.config;
import com.obbenor.woodstock.bi.plugin.def.filter;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class configImpl extends EObjectImpl
	implements config {

    /**
     * Stays null until getFilter first runs.
     */
    protected EList
	    filter = null;

    protected configImpl() {
	super();
    }

    protected EClass eStaticClass() {
        return DefPackage.eINSTANCE.getconfig();
    }

    public EList
    getFilter() {
	if (filter == null) {
	    // The list accepts only the imported filter type and records this object and
	    // CONFIG__FILTER, so containment changes reach this feature.
	    filter = new EObjectContainmentEList(filter.class, this, DefPackage.CONFIG__FILTER);
	}
	return filter;
    }

    public NotificationChain
    eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
	// A negative ID refers to this object's own container link, so this case detaches the config
	// from its container.
	if (featureID >= 0) {
	    switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
		case DefPackage.CONFIG__FILTER:
		    return ((InternalEList)getFilter()).basicRemove(otherEnd, msgs);
	    }
	    return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
	}
	else {
	    return eBasicSetContainer(null, featureID, msgs);
	}
    }

    public Object
    eGet(EStructuralFeature eFeature, boolean resolve) {
	switch (eDerivedStructuralFeatureID(eFeature)) {
	    case DefPackage.CONFIG__FILTER:
		return getFilter();
	}
	return eDynamicGet(eFeature, resolve);
    }

    public void
    eSet(EStructuralFeature eFeature, Object newValue) {
	switch (eDerivedStructuralFeatureID(eFeature)) {
	    case DefPackage.CONFIG__FILTER:
		// The list is cleared and then refilled from the given Collection; a non-Collection value
		// throws ClassCastException.
		getFilter().clear();
		getFilter().addAll((Collection)newValue);
		break;
	    default:
		eDynamicSet(eFeature, newValue);
	}
    }

    public void
    eUnset(EStructuralFeature eFeature) {
	switch (eDerivedStructuralFeatureID(eFeature)) {
	    case DefPackage.CONFIG__FILTER:
		getFilter().clear();
		break;
	    default:
		eDynamicUnset(eFeature);
	}
    }

    public boolean
    eIsSet(EStructuralFeature eFeature) {
	switch (eDerivedStructuralFeatureID(eFeature)) {
	    case DefPackage.CONFIG__FILTER:
		// An empty list counts as unset, even once created, so calling getFilter alone does not
		// make the feature appear set.
		return filter != null && !filter.isEmpty();
	}
	return eDynamicIsSet(eFeature);
    }

} //configImpl
