/*
 * Describes one filter with three features: a field name, a label and a control kind. Each is
 * paired with a flag that records an explicit set. Typed setters and unsetters change a value and
 * its flag together and tell listeners whether the set state changed. The reflective methods
 * dispatch to them by feature ID and send unknown features to the dynamic fallbacks. toString
 * prints <unset> for features whose flag is clear.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.filter;
import com.obbenor.woodstock.bi.plugin.def.filterControlEnum;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * One filter: the field it applies to, its label and its control, each unsettable.
 */
public class filterImpl extends EObjectImpl implements filter
{
	protected static final String FIELD_EDEFAULT = null;
	protected String field = FIELD_EDEFAULT;
	/**
	 * The flag is needed because null is both the default and a value that can be set: after
	 * setField(null), getField is null and isSetField is true.
	 */
	protected boolean fieldESet = false;

	protected static final String LABEL_EDEFAULT = null;
	protected String label = LABEL_EDEFAULT;
	protected boolean labelESet = false;

	protected static final filterControlEnum CONTROL_EDEFAULT = filterControlEnum.MULTI_CHECKBOX_LITERAL;
	protected filterControlEnum control = CONTROL_EDEFAULT;
	protected boolean controlESet = false;

	protected filterImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return DefPackage.eINSTANCE.getfilter();
	}

	public String getField()
	{
		return field;
	}

	/**
	 * The old value and old flag are kept so the notification carries both. Its last argument is
	 * true only for the first set after construction or after an unset.
	 */
	public void setField(String newField)
	{
		String oldField = field;
		field = newField;
		boolean oldFieldESet = fieldESet;
		fieldESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.FILTER__FIELD, oldField, field, !oldFieldESet));
	}

	/**
	 * Restores null and clears the flag. The UNSET notification's set-state argument is true only
	 * if the field had been set.
	 */
	public void unsetField()
	{
		String oldField = field;
		boolean oldFieldESet = fieldESet;
		field = FIELD_EDEFAULT;
		fieldESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.FILTER__FIELD, oldField, FIELD_EDEFAULT, oldFieldESet));
	}

	public boolean isSetField()
	{
		return fieldESet;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * A label may be set to null and still count as set, just like the field name.
	 */
	public void setLabel(String newLabel)
	{
		String oldLabel = label;
		label = newLabel;
		boolean oldLabelESet = labelESet;
		labelESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.FILTER__LABEL, oldLabel, label, !oldLabelESet));
	}

	public void unsetLabel()
	{
		String oldLabel = label;
		boolean oldLabelESet = labelESet;
		label = LABEL_EDEFAULT;
		labelESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.FILTER__LABEL, oldLabel, LABEL_EDEFAULT, oldLabelESet));
	}

	public boolean isSetLabel()
	{
		return labelESet;
	}

	public filterControlEnum getControl()
	{
		return control;
	}

	/**
	 * A null control becomes MULTI_CHECKBOX_LITERAL but still marks the feature set, so
	 * setControl(null) followed by isSetControl gives true.
	 */
	public void setControl(filterControlEnum newControl)
	{
		filterControlEnum oldControl = control;
		control = newControl == null ? CONTROL_EDEFAULT : newControl;
		boolean oldControlESet = controlESet;
		controlESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.FILTER__CONTROL, oldControl, control, !oldControlESet));
	}

	/**
	 * Brings back MULTI_CHECKBOX_LITERAL and clears the flag, so getControl returns the same value
	 * as after setControl(null) while isSetControl differs.
	 */
	public void unsetControl()
	{
		filterControlEnum oldControl = control;
		boolean oldControlESet = controlESet;
		control = CONTROL_EDEFAULT;
		controlESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.FILTER__CONTROL, oldControl, CONTROL_EDEFAULT, oldControlESet));
	}

	public boolean isSetControl()
	{
		return controlESet;
	}

	/**
	 * Dispatches by this class's feature ID; IDs other than the three go to eDynamicGet.
	 */
	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.FILTER__FIELD:
				return getField();
			case DefPackage.FILTER__LABEL:
				return getLabel();
			case DefPackage.FILTER__CONTROL:
				return getControl();
		}
		return eDynamicGet(eFeature, resolve);
	}

	/**
	 * Casts to the feature's type before calling the setter, so a wrong type fails before any
	 * state changes.
	 */
	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.FILTER__FIELD:
				setField((String)newValue);
				return;
			case DefPackage.FILTER__LABEL:
				setLabel((String)newValue);
				return;
			case DefPackage.FILTER__CONTROL:
				setControl((filterControlEnum)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	/**
	 * Uses the unset methods, so reflective unsetting also restores the defaults, clears the flags
	 * and notifies.
	 */
	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.FILTER__FIELD:
				unsetField();
				return;
			case DefPackage.FILTER__LABEL:
				unsetLabel();
				return;
			case DefPackage.FILTER__CONTROL:
				unsetControl();
				return;
		}
		eDynamicUnset(eFeature);
	}

	/**
	 * Answers from the flags: a label explicitly set to null reports set, while getLabel returns
	 * null either way.
	 */
	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.FILTER__FIELD:
				return isSetField();
			case DefPackage.FILTER__LABEL:
				return isSetLabel();
			case DefPackage.FILTER__CONTROL:
				return isSetControl();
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
		// For example, after only setField("region"), this prints (field: region, label: <unset>,
		// control: <unset>).
		result.append(" (field: ");
		if (fieldESet)
			result.append(field);
		else
			result.append("<unset>");
		result.append(", label: ");
		if (labelESet)
			result.append(label);
		else
			result.append("<unset>");
		result.append(", control: ");
		if (controlESet)
			result.append(control);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
} //filterImpl
