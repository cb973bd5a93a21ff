package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.chart;
import com.obbenor.woodstock.bi.plugin.def.groupFooter;
import com.obbenor.woodstock.bi.plugin.def.image;
import com.obbenor.woodstock.bi.plugin.def.line;
import com.obbenor.woodstock.bi.plugin.def.rectangle;
import com.obbenor.woodstock.bi.plugin.def.textField;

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

public class groupFooterImpl extends EObjectImpl implements groupFooter {

	protected EList textField = null;

	protected line line = null;

	protected EList chart = null;

	protected rectangle rectangle = null;

	protected image image = null;

	protected groupFooterImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DefPackage.eINSTANCE.getgroupFooter();
	}

	public EList getTextField() {
		if (textField == null) {
			textField = new EObjectContainmentEList(
					textField.class, this, 0);
		}
		return textField;
	}

	public line getLine() {
		return line;
	}

	public NotificationChain basicSetLine(line newLine,
			NotificationChain msgs) {
		line oldLine = line;
		line = newLine;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this,
					Notification.SET, 1, oldLine,
					newLine);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setLine(line newLine) {
		if (newLine != line) {
			NotificationChain msgs = null;
			if (line != null)
				msgs = ((InternalEObject) line).eInverseRemove(this,
						EOPPOSITE_FEATURE_BASE - 1,
						null, msgs);
			if (newLine != null)
				msgs = ((InternalEObject) newLine).eInverseAdd(this,
						EOPPOSITE_FEATURE_BASE - 1,
						null, msgs);
			msgs = basicSetLine(newLine, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1, newLine, newLine));
	}

	public EList getChart() {
		if (chart == null) {
			chart = new EObjectContainmentEList(chart.class, this,
					2);
		}
		return chart;
	}

	public rectangle getRectangle() {
		return rectangle;
	}

	public NotificationChain basicSetRectangle(rectangle newRectangle,
			NotificationChain msgs) {
		rectangle oldRectangle = rectangle;
		rectangle = newRectangle;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this,
					Notification.SET, 3,
					oldRectangle, newRectangle);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setRectangle(rectangle newRectangle) {
		if (newRectangle != rectangle) {
			NotificationChain msgs = null;
			if (rectangle != null)
				msgs = ((InternalEObject) rectangle).eInverseRemove(this,
						EOPPOSITE_FEATURE_BASE
								- 3, null,
						msgs);
			if (newRectangle != null)
				msgs = ((InternalEObject) newRectangle).eInverseAdd(this,
						EOPPOSITE_FEATURE_BASE
								- 3, null,
						msgs);
			msgs = basicSetRectangle(newRectangle, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					3, newRectangle,
					newRectangle));
	}

	public image getImage() {
		return image;
	}

	public NotificationChain basicSetImage(image newImage,
			NotificationChain msgs) {
		image oldImage = image;
		image = newImage;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this,
					Notification.SET, 4,
					oldImage, newImage);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setImage(image newImage) {
		if (newImage != image) {
			NotificationChain msgs = null;
			if (image != null)
				msgs = ((InternalEObject) image).eInverseRemove(this,
						EOPPOSITE_FEATURE_BASE
								- 4, null, msgs);
			if (newImage != null)
				msgs = ((InternalEObject) newImage).eInverseAdd(this,
						EOPPOSITE_FEATURE_BASE
								- 4, null, msgs);
			msgs = basicSetImage(newImage, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					4, newImage, newImage));
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
			case 0:
				return ((InternalEList) getTextField()).basicRemove(otherEnd,
						msgs);
			case 1:
				return basicSetLine(null, msgs);
			case 2:
				return ((InternalEList) getChart()).basicRemove(otherEnd, msgs);
			case 3:
				return basicSetRectangle(null, msgs);
			case 4:
				return basicSetImage(null, msgs);
			default:
				return eDynamicInverseRemove(otherEnd, featureID, baseClass,
						msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case 0:
			return getTextField();
		case 1:
			return getLine();
		case 2:
			return getChart();
		case 3:
			return getRectangle();
		case 4:
			return getImage();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case 0:
			getTextField().clear();
			getTextField().addAll((Collection) newValue);
			return;
		case 1:
			setLine((line) newValue);
			return;
		case 2:
			getChart().clear();
			getChart().addAll((Collection) newValue);
			return;
		case 3:
			setRectangle((rectangle) newValue);
			return;
		case 4:
			setImage((image) newValue);
			return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case 0:
			getTextField().clear();
			return;
		case 1:
			setLine((line) null);
			return;
		case 2:
			getChart().clear();
			return;
		case 3:
			setRectangle((rectangle) null);
			return;
		case 4:
			setImage((image) null);
			return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case 0:
			return textField != null && !textField.isEmpty();
		case 1:
			return line != null;
		case 2:
			return chart != null && !chart.isEmpty();
		case 3:
			return rectangle != null;
		case 4:
			return image != null;
		}
		return eDynamicIsSet(eFeature);
	}

} //groupFooterImpl
