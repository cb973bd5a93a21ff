package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.axisLabels;
import com.obbenor.woodstock.bi.plugin.def.stackedBar3D;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>stackedBar3D</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.stackedBar3DImpl#getAxisLabels <em>Axis Labels</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class stackedBar3DImpl extends EObjectImpl implements stackedBar3D {
	/**
	 * The cached value of the '{@link #getAxisLabels() <em>Axis Labels</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAxisLabels()
	 * @generated
	 * @ordered
	 */
	protected axisLabels axisLabels = null;

	protected stackedBar3DImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DefPackage.eINSTANCE.getstackedBar3D();
	}

	public axisLabels getAxisLabels() {
		return axisLabels;
	}

	public NotificationChain basicSetAxisLabels(axisLabels newAxisLabels, NotificationChain msgs) {
		axisLabels oldAxisLabels = axisLabels;
		axisLabels = newAxisLabels;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.STACKED_BAR3_D__AXIS_LABELS, oldAxisLabels, newAxisLabels);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setAxisLabels(axisLabels newAxisLabels) {
		if (newAxisLabels != axisLabels) {
			NotificationChain msgs = null;
			if (axisLabels != null)
				msgs = ((InternalEObject)axisLabels).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.STACKED_BAR3_D__AXIS_LABELS, null, msgs);
			if (newAxisLabels != null)
				msgs = ((InternalEObject)newAxisLabels).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.STACKED_BAR3_D__AXIS_LABELS, null, msgs);
			msgs = basicSetAxisLabels(newAxisLabels, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.STACKED_BAR3_D__AXIS_LABELS, newAxisLabels, newAxisLabels));
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case DefPackage.STACKED_BAR3_D__AXIS_LABELS:
					return basicSetAxisLabels(null, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.STACKED_BAR3_D__AXIS_LABELS:
				return getAxisLabels();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.STACKED_BAR3_D__AXIS_LABELS:
				setAxisLabels((axisLabels)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.STACKED_BAR3_D__AXIS_LABELS:
				setAxisLabels((axisLabels)null);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.STACKED_BAR3_D__AXIS_LABELS:
				return axisLabels != null;
		}
		return eDynamicIsSet(eFeature);
	}

} //stackedBar3DImpl
