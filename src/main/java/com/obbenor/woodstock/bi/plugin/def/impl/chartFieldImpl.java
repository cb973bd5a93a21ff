/*
 * Holds one chart field's four attributes, three strings (title, value, color) and an integer
 * category, as an EMF model object. Each setter stores the new value, then sends a SET
 * notification with the old and new values if listeners are attached. The reflective eGet, eSet,
 * eUnset and eIsSet methods map a DefPackage feature ID onto those accessors. Any other feature
 * goes to EObjectImpl's dynamic-feature handling. Unsetting writes the defaults back through the
 * setters, so it notifies as well.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.chartField;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class chartFieldImpl extends EObjectImpl
	implements chartField {

    /**
     * Defaults are null for the three strings and 0 for category; eUnset restores them and eIsSet
     * compares against them.
     */
    protected static final String TITLE_EDEFAULT = null;
    protected String
	    title = TITLE_EDEFAULT;
    protected static final String VALUE_EDEFAULT = null;
    protected String
	    value = VALUE_EDEFAULT;
    protected static final String COLOR_EDEFAULT = null;
    protected String
	    color = COLOR_EDEFAULT;
    protected static final int CATEGORY_EDEFAULT = 0;
    protected int
	    category = CATEGORY_EDEFAULT;

    protected chartFieldImpl() {
	super();
    }

    /**
     * Supplies the model class that EObjectImpl uses as this object's eClass when resolving
     * feature IDs.
     */
    protected EClass eStaticClass() {
        return DefPackage.eINSTANCE.getchartField();
    }

    public String
    getTitle() {
	return title;
    }

    public void
    setTitle(String newTitle) {
	String oldTitle = title;
	title = newTitle;
	// The field is written before the check, and a notification is sent even when the old and new
	// values are equal.
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CHART_FIELD__TITLE, oldTitle, title));
    }

    public String
    getValue() {
	return value;
    }

    public void
    setValue(String newValue) {
	String oldValue = value;
	value = newValue;
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CHART_FIELD__VALUE, oldValue, value));
    }

    public String
    getColor() {
	return color;
    }

    public void
    setColor(String newColor) {
	String oldColor = color;
	color = newColor;
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CHART_FIELD__COLOR, oldColor, color));
    }

    public int
    getCategory() {
	return category;
    }

    public void
    setCategory(int newCategory) {
	int oldCategory = category;
	category = newCategory;
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CHART_FIELD__CATEGORY, oldCategory, category));
    }

    public Object
    eGet(EStructuralFeature eFeature, boolean resolve) {
	switch (eDerivedStructuralFeatureID(eFeature)) {
	    case DefPackage.CHART_FIELD__TITLE:
		return getTitle();
	    case DefPackage.CHART_FIELD__VALUE:
		return getValue();
	    case DefPackage.CHART_FIELD__COLOR:
		return getColor();
	    case DefPackage.CHART_FIELD__CATEGORY:
		return new Integer(getCategory());
	}
	// Feature IDs not matched above are handled by EObjectImpl's dynamic storage.
	return eDynamicGet(eFeature, resolve);
    }

    public void
    eSet(EStructuralFeature eFeature, Object newValue) {
	switch (eDerivedStructuralFeatureID(eFeature)) {
	    case DefPackage.CHART_FIELD__TITLE:
		setTitle((String)newValue);
		break;
	    case DefPackage.CHART_FIELD__VALUE:
		setValue((String)newValue);
		break;
	    case DefPackage.CHART_FIELD__COLOR:
		setColor((String)newValue);
		break;
	    case DefPackage.CHART_FIELD__CATEGORY:
		// The value must be an Integer; a null here throws NullPointerException on unboxing.
		setCategory(((Integer)newValue).intValue());
		break;
	    default:
		eDynamicSet(eFeature, newValue);
	}
    }

    public void
    eUnset(EStructuralFeature eFeature) {
	switch (eDerivedStructuralFeatureID(eFeature)) {
	    case DefPackage.CHART_FIELD__TITLE:
		// Resetting goes through the setter, so listeners see a SET from the old value to the
		// default.
		setTitle(TITLE_EDEFAULT);
		break;
	    case DefPackage.CHART_FIELD__VALUE:
		setValue(VALUE_EDEFAULT);
		break;
	    case DefPackage.CHART_FIELD__COLOR:
		setColor(COLOR_EDEFAULT);
		break;
	    case DefPackage.CHART_FIELD__CATEGORY:
		setCategory(CATEGORY_EDEFAULT);
		break;
	    default:
		eDynamicUnset(eFeature);
	}
    }

    public boolean
    eIsSet(EStructuralFeature eFeature) {
	switch (eDerivedStructuralFeatureID(eFeature)) {
	    case DefPackage.CHART_FIELD__TITLE:
		// With a null default, any non-null title counts as set, including an empty string.
		return
			TITLE_EDEFAULT == null ?
				title != null :
				!TITLE_EDEFAULT.equals(title);
	    case DefPackage.CHART_FIELD__VALUE:
		return
			VALUE_EDEFAULT == null ?
				value != null :
				!VALUE_EDEFAULT.equals(value);
	    case DefPackage.CHART_FIELD__COLOR:
		return
			COLOR_EDEFAULT == null ?
				color != null :
				!COLOR_EDEFAULT.equals(color);
	    case DefPackage.CHART_FIELD__CATEGORY:
		// An explicit category of 0 reads as unset because it equals the default, while category 2
		// reads as set.
		return category != CATEGORY_EDEFAULT;
	}
	return eDynamicIsSet(eFeature);
    }

    public String
    toString() {
	// A proxy prints only the base description, without attribute values.
	if (eIsProxy()) return super.toString();

	// For example, the result ends with " (title: Sales, value: null, color: red, category: 2)"
	// after the base text.
	StringBuffer result = new StringBuffer(super.toString());
	result.append(" (title: ");
	result.append(title);
	result.append(", value: ");
	result.append(value);
	result.append(", color: ");
	result.append(color);
	result.append(", category: ");
	result.append(category);
	result.append(')');
	return result.toString();
    }

} //chartFieldImpl
