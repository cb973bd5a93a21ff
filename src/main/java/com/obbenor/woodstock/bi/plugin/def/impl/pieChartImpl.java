/*
 * Stores a pie chart's start angle as a single EMF int attribute with change notification and
 * reflective access. It has no set flag. "Set" simply means the value differs from the default 0,
 * and unsetting writes 0 back through the setter.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.pieChart;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class pieChartImpl extends EObjectImpl implements pieChart
{
	protected static final int PIE_START_ANGLE_EDEFAULT = 0;
	protected int pieStartAngle = PIE_START_ANGLE_EDEFAULT;
	
	protected pieChartImpl()
	{
		super();
	}
	
	protected EClass eStaticClass()
	{
		return DefPackage.eINSTANCE.getpieChart();
	}
	
	public int getPieStartAngle()
	{
		return pieStartAngle;
	}
	
	/**
	 * Notifies only when adapters are listening. The event carries the old and new values even
	 * when they are equal.
	 */
	public void setPieStartAngle(int newPieStartAngle)
	{
		int oldPieStartAngle = pieStartAngle;
		pieStartAngle = newPieStartAngle;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.PIE_CHART__PIE_START_ANGLE, oldPieStartAngle, pieStartAngle));
	}
	
	public Object eGet(EStructuralFeature eFeature, boolean resolve)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.PIE_CHART__PIE_START_ANGLE:
				return new Integer(getPieStartAngle());
		}
		return eDynamicGet(eFeature, resolve);
	}
	
	public void eSet(EStructuralFeature eFeature, Object newValue)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.PIE_CHART__PIE_START_ANGLE:
				setPieStartAngle(((Integer)newValue).intValue());
				return;
		}
		eDynamicSet(eFeature, newValue);
	}
	
	public void eUnset(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.PIE_CHART__PIE_START_ANGLE:
				// Goes through the setter, so listeners receive a SET notification rather than
				// UNSET.
				setPieStartAngle(PIE_START_ANGLE_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}
	
	public boolean eIsSet(EStructuralFeature eFeature)
	{
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.PIE_CHART__PIE_START_ANGLE:
				// A start angle of 0 reads as unset even after an explicit setPieStartAngle(0);
				// for example, setting 90 and then 0 makes eIsSet false again.
				return pieStartAngle != PIE_START_ANGLE_EDEFAULT;
		}
		return eDynamicIsSet(eFeature);
	}
	
	public String toString()
	{
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (pieStartAngle: ");
		result.append(pieStartAngle);
		result.append(')');
		return result.toString();
	}
} //pieChartImpl
