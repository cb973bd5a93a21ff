/*
 * Holds a named skin and the Variable objects it contains, as an EMF model object. The name keeps
 * a set flag beside its value, so an explicit null can be told apart from never having been given.
 * The variable list is created lazily on first access. Reflective access goes through eGet, eSet,
 * eUnset and eIsSet, which dispatch ReportskinPackage feature IDs to the typed accessors.
 * Listeners are notified only when at least one is attached.
 */
package com.obbenor.woodstock.bi.plugin.reportskin.impl;

import com.obbenor.woodstock.bi.plugin.reportskin.ReportskinPackage;
import com.obbenor.woodstock.bi.plugin.reportskin.Skin;
import com.obbenor.woodstock.bi.plugin.reportskin.Variable;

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
 * A named skin and its variables (feature 1, a containment list). The name is unsettable.
 */
public class SkinImpl extends EObjectImpl implements Skin
{
	/**
	 * The default is null, so unsetName leaves getName returning null.
	 */
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	protected boolean nameESet = false;

	/**
	 * Null until getVariable first runs. eIsSet checks this field directly, so testing it never
	 * creates the list.
	 */
	protected EList variable = null;

	protected SkinImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return ReportskinPackage.eINSTANCE.getSkin();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String newName)
	{
		String oldName = name;
		name = newName;
		boolean oldNameESet = nameESet;
		// The flag goes true even for setName(null). The event's final argument is true only on
		// the first set since creation or the last unset.
		nameESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ReportskinPackage.SKIN__NAME, oldName, name, !oldNameESet));
	}

	public void unsetName()
	{
		String oldName = name;
		boolean oldNameESet = nameESet;
		// Restores null and clears the flag. The UNSET event's flag is true only if a name had
		// been set.
		name = NAME_EDEFAULT;
		nameESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ReportskinPackage.SKIN__NAME, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName()
	{
		return nameESet;
	}

	public EList getVariable()
	{
		if (variable == null) {
			// As a containment list bound to this skin, adding a Variable makes this skin its
			// container and removes it from any previous container.
			variable = new EObjectContainmentEList(Variable.class, this, ReportskinPackage.SKIN__VARIABLE);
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
				case ReportskinPackage.SKIN__VARIABLE:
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
			case ReportskinPackage.SKIN__NAME:
				return getName();
			case ReportskinPackage.SKIN__VARIABLE:
				return getVariable();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case ReportskinPackage.SKIN__NAME:
				setName((String)newValue);
				return;
			case ReportskinPackage.SKIN__VARIABLE:
				// Clearing first means the list ends up holding exactly the given collection.
				// newValue must be a Collection, or the cast throws ClassCastException.
				getVariable().clear();
				getVariable().addAll((Collection)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case ReportskinPackage.SKIN__NAME:
				unsetName();
				return;
			case ReportskinPackage.SKIN__VARIABLE:
				// The list object is kept and only emptied, so getVariable keeps returning the
				// same instance.
				getVariable().clear();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case ReportskinPackage.SKIN__NAME:
				return isSetName();
			case ReportskinPackage.SKIN__VARIABLE:
				// An empty list counts as not set, whether it was never created or was cleared.
				return variable != null && !variable.isEmpty();
		}
		return eDynamicIsSet(eFeature);
	}

	/**
	 * Unset features print as "<unset>", though their getters return the default.
	 */
	public String toString()
	{
		// A proxy has no loaded attributes, so only the base text is returned. The variable list
		// is not printed in either case.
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
} //SkinImpl
