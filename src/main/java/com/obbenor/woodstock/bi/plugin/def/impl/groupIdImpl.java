/*
 * Model object with a boolean display flag and at most one contained text field. The flag is a
 * plain attribute that is set directly and then announced with a notification. The text field
 * follows EMF's containment pattern: setTextField detaches the old child, attaches the new one,
 * stores it with basicSetTextField and dispatches the collected notifications, while
 * eInverseRemove clears the field when the child is taken away from elsewhere. Reflective eGet,
 * eSet, eUnset and eIsSet map the GROUP_ID feature IDs onto these accessors.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.groupId;
import com.obbenor.woodstock.bi.plugin.def.textField;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class groupIdImpl extends EObjectImpl implements groupId {

	/**
	 * Default for display; eIsSet reports the flag as set only when it differs from this, so true
	 * counts as set and false as unset.
	 */
	protected static final boolean DISPLAY_EDEFAULT = false;

	protected boolean display = DISPLAY_EDEFAULT;

	protected textField textField = null;

	protected groupIdImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DefPackage.eINSTANCE.getgroupId();
	}

	public boolean isDisplay() {
		return display;
	}

	/**
	 * Notifies on every call, even when the flag does not change, but only if an adapter is
	 * listening.
	 */
	public void setDisplay(boolean newDisplay) {
		boolean oldDisplay = display;
		display = newDisplay;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					DefPackage.GROUP_ID__DISPLAY, oldDisplay, display));
	}

	public textField getTextField() {
		return textField;
	}

	public NotificationChain basicSetTextField(textField newTextField,
			NotificationChain msgs) {
		textField oldTextField = textField;
		textField = newTextField;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this,
					Notification.SET, DefPackage.GROUP_ID__TEXT_FIELD,
					oldTextField, newTextField);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setTextField(textField newTextField) {
		// Re-setting the same text field skips container changes and only sends a SET notification
		// with equal old and new values.
		if (newTextField != textField) {
			NotificationChain msgs = null;
			// Ordering: the old text field is released from this container before the new one is
			// added. The negative ID, EOPPOSITE_FEATURE_BASE minus the feature ID, tells each
			// child that a containment link is changing.
			if (textField != null)
				msgs = ((InternalEObject) textField).eInverseRemove(this,
						EOPPOSITE_FEATURE_BASE
								- DefPackage.GROUP_ID__TEXT_FIELD, null, msgs);
			if (newTextField != null)
				msgs = ((InternalEObject) newTextField).eInverseAdd(this,
						EOPPOSITE_FEATURE_BASE
								- DefPackage.GROUP_ID__TEXT_FIELD, null, msgs);
			msgs = basicSetTextField(newTextField, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					DefPackage.GROUP_ID__TEXT_FIELD, newTextField,
					newTextField));
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
			case DefPackage.GROUP_ID__TEXT_FIELD:
				// The child has already been detached on its side, so only this field is cleared,
				// without calling back into it.
				return basicSetTextField(null, msgs);
			default:
				return eDynamicInverseRemove(otherEnd, featureID, baseClass,
						msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP_ID__DISPLAY:
			// The primitive flag is boxed as a Boolean for the reflective API.
			return isDisplay() ? Boolean.TRUE : Boolean.FALSE;
		case DefPackage.GROUP_ID__TEXT_FIELD:
			return getTextField();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP_ID__DISPLAY:
			// newValue must be a non-null Boolean; null fails at booleanValue with a
			// NullPointerException.
			setDisplay(((Boolean) newValue).booleanValue());
			return;
		case DefPackage.GROUP_ID__TEXT_FIELD:
			setTextField((textField) newValue);
			return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP_ID__DISPLAY:
			setDisplay(DISPLAY_EDEFAULT);
			return;
		case DefPackage.GROUP_ID__TEXT_FIELD:
			setTextField((textField) null);
			return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP_ID__DISPLAY:
			return display != DISPLAY_EDEFAULT;
		case DefPackage.GROUP_ID__TEXT_FIELD:
			return textField != null;
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (display: ");
		result.append(display);
		result.append(')');
		return result.toString();
	}

} //groupIdImpl
