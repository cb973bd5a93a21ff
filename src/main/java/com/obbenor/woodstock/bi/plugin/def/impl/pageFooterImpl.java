/*
 * Holds one boolean, displayGroupId, for a page footer model object and exposes it both through a
 * typed getter and setter and through reflective switches keyed by feature id. Reflective writes
 * and unsets go through setDisplayGroupId, so they raise the same notification as direct calls.
 * Any other feature id falls through to the dynamic handling of EObjectImpl.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.pageFooter;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * displayGroupId has no set flag, unlike the line features. It counts as set only while it differs
 * from its default of false.
 */
public class pageFooterImpl extends EObjectImpl implements pageFooter
{

	/** Constants
	 * ================ */
	protected static final boolean DISPLAY_GROUP_ID_EDEFAULT = false;

	
	
	/** Members
	 * ================ */
	protected boolean displayGroupId = DISPLAY_GROUP_ID_EDEFAULT;

	
	
	/** Constructors
	 * ================ */
	protected pageFooterImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return DefPackage.eINSTANCE.getpageFooter();
	}
 
	public boolean isDisplayGroupId() {
		return displayGroupId;
	}
	/**
	 * A notification is raised even when the new value equals the old one, and unlike the line
	 * setters it carries no was-set argument.
	 */
	public void setDisplayGroupId(boolean newDisplayGroupId) {
		boolean oldDisplayGroupId = displayGroupId;
		displayGroupId = newDisplayGroupId;
		// The notification is built only when eNotificationRequired is true, so an object with no
		// listeners just assigns the field.
		if (eNotificationRequired())
			eNotify
				(new ENotificationImpl
					(this,
					 Notification.SET,
					 DefPackage.PAGE_FOOTER__DISPLAY_GROUP_ID,
					 oldDisplayGroupId,
					 displayGroupId));
		
	}
	
	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case DefPackage.PAGE_FOOTER__DISPLAY_GROUP_ID:
				// The shared Boolean constants are returned rather than new wrappers, so a stored
				// true yields Boolean.TRUE.
				return isDisplayGroupId() ? Boolean.TRUE : Boolean.FALSE;
		}
		return eDynamicGet(eFeature, resolve);
	}
	
	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case DefPackage.PAGE_FOOTER__DISPLAY_GROUP_ID:
				// A null value throws NullPointerException on unboxing.
				setDisplayGroupId(((Boolean)newValue).booleanValue());
				return;
		}
		eDynamicSet(eFeature, newValue);
	}
	
	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case DefPackage.PAGE_FOOTER__DISPLAY_GROUP_ID:
				// Unsetting just assigns false through the setter, so listeners receive a SET
				// notification, not UNSET.
				setDisplayGroupId(DISPLAY_GROUP_ID_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}
	
	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case DefPackage.PAGE_FOOTER__DISPLAY_GROUP_ID:
				// An explicit setDisplayGroupId(false) therefore still reports unset.
				return displayGroupId != DISPLAY_GROUP_ID_EDEFAULT;
		}
		return eDynamicIsSet(eFeature);
	}
	
	public String toString()
	{
		// A proxy prints only the base description, without the field.
		if (eIsProxy()) return super.toString();
		
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (displayGroupId: ");
		result.append(displayGroupId);
		result.append(')');
		return result.toString();
	}
	
}
