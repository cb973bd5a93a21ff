/*
 * Joins a delimiter string with two contained children, a label and a value, under one field
 * object. The delimiter follows the value-plus-flag pattern, with set and unset methods. Each
 * child reference is set in two layers. basicSet swaps the field and queues a notification. The
 * public setter also detaches the old child and attaches the new one through the children's
 * inverse methods, then dispatches the whole chain once. eInverseRemove is where a child's move
 * clears its slot here, and the reflective methods route by feature id to these members.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.label;
import com.obbenor.woodstock.bi.plugin.def.textField;
import com.obbenor.woodstock.bi.plugin.def.value;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * A label and a value, with the delimiter between them (feature 0, unsettable); the label
 * (1) and value (2) are contained children.
 */
public class textFieldImpl extends EObjectImpl implements textField
{
	protected static final String LABEL_VALUE_DELIM_EDEFAULT = null;
	/**
	 * The default is null, so only labelValueDelimESet tells a delimiter set to null apart from
	 * one never given.
	 */
	protected String labelValueDelim = LABEL_VALUE_DELIM_EDEFAULT;
	protected boolean labelValueDelimESet = false;

	/**
	 * Written only by basicSetLabel, which both setLabel and eInverseRemove go through.
	 */
	protected label label = null;

	protected value value = null;

	protected textFieldImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return DefPackage.eINSTANCE.gettextField();
	}

	public String getLabelValueDelim()
	{
		return labelValueDelim;
	}

	public void setLabelValueDelim(String newLabelValueDelim)
	{
		String oldLabelValueDelim = labelValueDelim;
		labelValueDelim = newLabelValueDelim;
		boolean oldLabelValueDelimESet = labelValueDelimESet;
		labelValueDelimESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEXT_FIELD__LABEL_VALUE_DELIM, oldLabelValueDelim, labelValueDelim, !oldLabelValueDelimESet));
	}

	public void unsetLabelValueDelim()
	{
		String oldLabelValueDelim = labelValueDelim;
		boolean oldLabelValueDelimESet = labelValueDelimESet;
		labelValueDelim = LABEL_VALUE_DELIM_EDEFAULT;
		labelValueDelimESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.TEXT_FIELD__LABEL_VALUE_DELIM, oldLabelValueDelim, LABEL_VALUE_DELIM_EDEFAULT, oldLabelValueDelimESet));
	}

	public boolean isSetLabelValueDelim()
	{
		return labelValueDelimESet;
	}

	public label getLabel()
	{
		return label;
	}

	public NotificationChain basicSetLabel(label newLabel, NotificationChain msgs)
	{
		// Swaps the field without touching the child's container link and without sending anything
		// itself. The notification is appended to msgs, or becomes the chain when msgs is null,
		// and the caller must dispatch the chain this returns.
		label oldLabel = label;
		label = newLabel;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.TEXT_FIELD__LABEL, oldLabel, newLabel);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Detaches the old child and attaches the new one (opposite id EOPPOSITE_FEATURE_BASE - 1),
	 * sends every notification in one chain.
	 */
	public void setLabel(label newLabel)
	{
		// The comparison is by identity. Passing the current label skips detaching and attaching
		// and only sends a SET whose old and new values are the same object.
		if (newLabel != label) {
			NotificationChain msgs = null;
			// Each inverse call returns the chain it was handed, extended. This lets the
			// notifications from both children and from this object collect before one dispatch.
			if (label != null)
				msgs = ((InternalEObject)label).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEXT_FIELD__LABEL, null, msgs);
			if (newLabel != null)
				msgs = ((InternalEObject)newLabel).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEXT_FIELD__LABEL, null, msgs);
			// The field is swapped only after both children have been updated. msgs stays null
			// when nobody listens, and then nothing is dispatched.
			msgs = basicSetLabel(newLabel, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEXT_FIELD__LABEL, newLabel, newLabel));
	}

	public value getValue()
	{
		return value;
	}

	public NotificationChain basicSetValue(value newValue, NotificationChain msgs)
	{
		value oldValue = value;
		value = newValue;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.TEXT_FIELD__VALUE, oldValue, newValue);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Detaches the old child and attaches the new one (opposite id EOPPOSITE_FEATURE_BASE - 2),
	 * sends every notification in one chain.
	 */
	public void setValue(value newValue)
	{
		// The same steps as setLabel, applied to the value slot and its feature id.
		if (newValue != value) {
			NotificationChain msgs = null;
			if (value != null)
				msgs = ((InternalEObject)value).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEXT_FIELD__VALUE, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject)newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.TEXT_FIELD__VALUE, null, msgs);
			msgs = basicSetValue(newValue, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.TEXT_FIELD__VALUE, newValue, newValue));
	}

	/**
	 * Called when a contained child moves to another container: drops it from this one.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs)
	{
		// A non-negative id names one of this object's own features, so the matching child slot is
		// cleared with no further call back to the child. A negative id concerns this object's own
		// container link, which eBasicSetContainer drops.
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case DefPackage.TEXT_FIELD__LABEL:
					return basicSetLabel(null, msgs);
				case DefPackage.TEXT_FIELD__VALUE:
					return basicSetValue(null, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.TEXT_FIELD__LABEL_VALUE_DELIM:
				return getLabelValueDelim();
			case DefPackage.TEXT_FIELD__LABEL:
				return getLabel();
			case DefPackage.TEXT_FIELD__VALUE:
				return getValue();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.TEXT_FIELD__LABEL_VALUE_DELIM:
				setLabelValueDelim((String)newValue);
				return;
			case DefPackage.TEXT_FIELD__LABEL:
				setLabel((label)newValue);
				return;
			case DefPackage.TEXT_FIELD__VALUE:
				setValue((value)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.TEXT_FIELD__LABEL_VALUE_DELIM:
				unsetLabelValueDelim();
				return;
			case DefPackage.TEXT_FIELD__LABEL:
				// Unsetting a child means setting it to null, which detaches the old child through
				// setLabel's inverse call.
				setLabel((label)null);
				return;
			case DefPackage.TEXT_FIELD__VALUE:
				setValue((value)null);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.TEXT_FIELD__LABEL_VALUE_DELIM:
				return isSetLabelValueDelim();
			case DefPackage.TEXT_FIELD__LABEL:
				// Children have no set flag, so a slot counts as set exactly when it holds a
				// child.
				return label != null;
			case DefPackage.TEXT_FIELD__VALUE:
				return value != null;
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
		// Only the delimiter is printed; the label and value children are left out.
		result.append(" (labelValueDelim: ");
		if (labelValueDelimESet)
			result.append(labelValueDelim);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
} //textFieldImpl
