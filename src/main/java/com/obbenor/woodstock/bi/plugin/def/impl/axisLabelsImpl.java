/*
 * Holds a pair of string labels, x and y, as an EMF model object. Each setter stores the new value
 * and, when a listener needs it, sends a SET notification carrying the old and new values. The
 * reflective eGet, eSet, eUnset and eIsSet map a feature ID onto these same accessors, so typed
 * and reflective access share the two fields. Features that match neither ID fall through to the
 * dynamic handling in EObjectImpl.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.axisLabels;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class axisLabelsImpl extends EObjectImpl implements axisLabels
{
	
	/**
	 * Protected, so only subclasses and classes in this package can construct it.
	 */
	protected axisLabelsImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		// Ties this object to its EClass in the package metadata, which the feature-ID switches
		// below depend on.
		return DefPackage.eINSTANCE.getaxisLabels();
	}

	protected static final String X_EDEFAULT = null;
	protected String x = X_EDEFAULT;

	public String getX()
	{
		return x;
	}

	public void setX(String newX)
	{
		// The old value is kept so the notification can report both sides of the change.
		String oldX = x;
		x = newX;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.AXIS_LABELS__X, oldX, x));
	}

	protected static final String Y_EDEFAULT = null;
	protected String y = Y_EDEFAULT;

	
	public String getY()
	{
		return y;
	}

	public void setY(String newY)
	{
		String oldY = y;
		y = newY;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.AXIS_LABELS__Y, oldY, y));
	}
	 
	@Override
	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
			{
			case DefPackage.AXIS_LABELS__X:
			return getX();
			case DefPackage.AXIS_LABELS__Y:
			return getY();
					
		}
		return eDynamicGet(eFeature, resolve);
	}

	@Override
	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case DefPackage.AXIS_LABELS__X:
				// A value that is not a String throws ClassCastException here.
				setX((String)newValue);
				return;
			case DefPackage.AXIS_LABELS__Y:
				setY((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	@Override
	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case DefPackage.AXIS_LABELS__X:
				// Unsetting just sets the null default, so it notifies like any other set.
				setX(X_EDEFAULT);
				return;
			case DefPackage.AXIS_LABELS__Y:
				setY(Y_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	@Override
	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature))
		{
			case DefPackage.AXIS_LABELS__X:
				// With a null default, x counts as set whenever it is non-null, so setting it to
				// null makes this false.
				return X_EDEFAULT == null ? x != null : !X_EDEFAULT.equals(x);
			case DefPackage.AXIS_LABELS__Y:
				return Y_EDEFAULT == null ? y != null : !Y_EDEFAULT.equals(y);
		}
		return eDynamicIsSet(eFeature);
	}

	@Override
	public String toString()
	{
		// A proxy prints only the base description, without the field values.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (x: ");
		result.append(x);
		result.append(", y: ");
		result.append(y);
		result.append(')');
		return result.toString();
	}

} // axisLabelsImpl
