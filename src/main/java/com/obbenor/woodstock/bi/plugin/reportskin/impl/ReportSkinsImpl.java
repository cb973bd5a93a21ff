/*
 * Acts as the root container of the skin model: a lazily created containment list of skins plus
 * one contained default skin. setDefaultSkin keeps the containment links consistent by detaching
 * the old default skin and attaching the new one through the inverse-remove and inverse-add
 * protocol. It gathers every resulting notification into one chain and dispatches that chain once
 * at the end. eInverseRemove is the callback through which a contained child leaving this object
 * clears its slot here. The reflective eGet, eSet, eUnset and eIsSet route the two features to
 * these accessors and pass any other feature to the dynamic handlers.
 */
package com.obbenor.woodstock.bi.plugin.reportskin.impl;

import com.obbenor.woodstock.bi.plugin.reportskin.DefaultSkin;
import com.obbenor.woodstock.bi.plugin.reportskin.ReportSkins;
import com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage;
import com.obbenor.woodstock.bi.plugin.reportskin.Skin;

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

public class ReportSkinsImpl extends EObjectImpl implements
		ReportSkins {
	/**
	 * Stays null until getSkin first runs; eIsSet tests the field directly, so asking whether the
	 * list is set never creates it.
	 */
	protected EList skin = null;

	protected DefaultSkin defaultSkin = null;

	protected ReportSkinsImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ReportskinPackage.eINSTANCE.getReportSkins();
	}

	public EList getSkin() {
		// Created on first access as a containment list typed to Skin and tied to this object and
		// the skin feature ID, so adding a skin makes this object its container.
		if (skin == null) {
			skin = new EObjectContainmentEList(Skin.class, this,
					ReportskinPackage.REPORT_SKINS__SKIN);
		}
		return skin;
	}

	public DefaultSkin getDefaultSkin() {
		return defaultSkin;
	}

	/**
	 * Only assigns the field and appends a SET notification to msgs; it neither touches the
	 * child's container link nor dispatches. When msgs is null the new notification starts the
	 * chain, and without listeners msgs is returned unchanged.
	 */
	public NotificationChain basicSetDefaultSkin(DefaultSkin newDefaultSkin,
			NotificationChain msgs) {
		DefaultSkin oldDefaultSkin = defaultSkin;
		defaultSkin = newDefaultSkin;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this,
					Notification.SET, ReportskinPackage.REPORT_SKINS__DEFAULT_SKIN,
					oldDefaultSkin, newDefaultSkin);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setDefaultSkin(DefaultSkin newDefaultSkin) {
		// Identity comparison: assigning the same instance, including null over null, skips the
		// containment work but still sends a SET with equal old and new values when listeners
		// exist.
		if (newDefaultSkin != defaultSkin) {
			NotificationChain msgs = null;
			// The old child is detached before the new one is attached. EOPPOSITE_FEATURE_BASE
			// minus the feature ID is the negative ID that tells the child it is leaving a
			// containment with no explicit opposite, so it clears its container.
			if (defaultSkin != null)
				msgs = ((InternalEObject) defaultSkin).eInverseRemove(this,
						EOPPOSITE_FEATURE_BASE - ReportskinPackage.REPORT_SKINS__DEFAULT_SKIN,
						null, msgs);
			if (newDefaultSkin != null)
				msgs = ((InternalEObject) newDefaultSkin).eInverseAdd(this,
						EOPPOSITE_FEATURE_BASE - ReportskinPackage.REPORT_SKINS__DEFAULT_SKIN,
						null, msgs);
			// The field is updated last, so its SET notification follows the detach and attach
			// notifications in the chain, and all of them are delivered by the single dispatch.
			msgs = basicSetDefaultSkin(newDefaultSkin, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					ReportskinPackage.REPORT_SKINS__DEFAULT_SKIN,
					newDefaultSkin, newDefaultSkin));
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, Class baseClass, NotificationChain msgs) {
		// A non-negative ID names one of this object's own features whose child is leaving; a
		// negative ID means this object is being removed from its own container.
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
			case ReportskinPackage.REPORT_SKINS__SKIN:
				return ((InternalEList) getSkin()).basicRemove(otherEnd, msgs);
			case ReportskinPackage.REPORT_SKINS__DEFAULT_SKIN:
				// Uses the basic setter rather than setDefaultSkin, so no second eInverseRemove is
				// sent to a child that is already detaching.
				return basicSetDefaultSkin(null, msgs);
			default:
				return eDynamicInverseRemove(otherEnd, featureID, baseClass,
						msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case ReportskinPackage.REPORT_SKINS__SKIN:
			return getSkin();
		case ReportskinPackage.REPORT_SKINS__DEFAULT_SKIN:
			return getDefaultSkin();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case ReportskinPackage.REPORT_SKINS__SKIN:
			// Replacement is a clear followed by addAll, so newValue must be a collection of Skin
			// objects. A null newValue makes addAll throw after the list has already been emptied.
			getSkin().clear();
			getSkin().addAll((Collection) newValue);
			return;
		case ReportskinPackage.REPORT_SKINS__DEFAULT_SKIN:
			setDefaultSkin((DefaultSkin) newValue);
			return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case ReportskinPackage.REPORT_SKINS__SKIN:
			getSkin().clear();
			return;
		case ReportskinPackage.REPORT_SKINS__DEFAULT_SKIN:
			// Unsetting means assigning null through the full setter, which detaches the current
			// default skin from this container.
			setDefaultSkin((DefaultSkin) null);
			return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case ReportskinPackage.REPORT_SKINS__SKIN:
			// An empty list counts as unset, which matches eUnset clearing the list.
			return skin != null && !skin.isEmpty();
		case ReportskinPackage.REPORT_SKINS__DEFAULT_SKIN:
			return defaultSkin != null;
		}
		return eDynamicIsSet(eFeature);
	}

}
