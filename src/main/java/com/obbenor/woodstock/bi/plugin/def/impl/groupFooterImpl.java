/*
 * Model object that contains two lists of children, text fields and charts, plus at most one line,
 * one rectangle and one image. Lists are created lazily on first get. A single child is changed
 * through its setter, which detaches the old child, attaches the new one, stores it through the
 * matching basicSet method and then dispatches the gathered notifications in one batch.
 * eInverseRemove is the reverse path: when a child is moved elsewhere, EMF calls it, and the
 * matching list or basicSet call with null drops the child without calling back into it. The
 * reflective eGet, eSet, eUnset and eIsSet route each feature ID to these same members.
 */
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

	/**
	 * Lazily created by getTextField; null and empty both read as unset in eIsSet.
	 */
	protected EList textField = null;

	/**
	 * Contained single child; null means none, which is also its unset state.
	 */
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
			// Containment: each added text field gets this footer as its container and leaves any
			// previous one.
			textField = new EObjectContainmentEList(
					textField.class, this, DefPackage.GROUP_FOOTER__TEXT_FIELD);
		}
		return textField;
	}

	public line getLine() {
		return line;
	}

	/**
	 * Stores the line and appends a SET notification to msgs without touching the child's
	 * container link. Callers use it once the inverse side is handled, or from eInverseRemove
	 * after the child has already left. Returns the chain, or the single notification if msgs was
	 * null.
	 */
	public NotificationChain basicSetLine(line newLine,
			NotificationChain msgs) {
		line oldLine = line;
		line = newLine;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this,
					Notification.SET, DefPackage.GROUP_FOOTER__LINE, oldLine,
					newLine);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setLine(line newLine) {
		// Identity check: passing the current line skips the container work and only sends a SET
		// notification whose old and new values are the same object.
		if (newLine != line) {
			NotificationChain msgs = null;
			// The old line is released first, so its container is cleared before the new one is
			// attached. EOPPOSITE_FEATURE_BASE minus the feature ID is the negative ID that tells
			// the child its container, not a plain reference, is changing.
			if (line != null)
				msgs = ((InternalEObject) line).eInverseRemove(this,
						EOPPOSITE_FEATURE_BASE - DefPackage.GROUP_FOOTER__LINE,
						null, msgs);
			if (newLine != null)
				msgs = ((InternalEObject) newLine).eInverseAdd(this,
						EOPPOSITE_FEATURE_BASE - DefPackage.GROUP_FOOTER__LINE,
						null, msgs);
			// All notifications from removal, addition and the field change are collected in msgs
			// and dispatched together after the field holds the new line.
			msgs = basicSetLine(newLine, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					DefPackage.GROUP_FOOTER__LINE, newLine, newLine));
	}

	public EList getChart() {
		if (chart == null) {
			chart = new EObjectContainmentEList(chart.class, this,
					DefPackage.GROUP_FOOTER__CHART);
		}
		return chart;
	}

	public rectangle getRectangle() {
		return rectangle;
	}

	/**
	 * Same pattern as basicSetLine, for the rectangle feature.
	 */
	public NotificationChain basicSetRectangle(rectangle newRectangle,
			NotificationChain msgs) {
		rectangle oldRectangle = rectangle;
		rectangle = newRectangle;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this,
					Notification.SET, DefPackage.GROUP_FOOTER__RECTANGLE,
					oldRectangle, newRectangle);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Same detach, attach, store and dispatch order as setLine.
	 */
	public void setRectangle(rectangle newRectangle) {
		if (newRectangle != rectangle) {
			NotificationChain msgs = null;
			if (rectangle != null)
				msgs = ((InternalEObject) rectangle).eInverseRemove(this,
						EOPPOSITE_FEATURE_BASE
								- DefPackage.GROUP_FOOTER__RECTANGLE, null,
						msgs);
			if (newRectangle != null)
				msgs = ((InternalEObject) newRectangle).eInverseAdd(this,
						EOPPOSITE_FEATURE_BASE
								- DefPackage.GROUP_FOOTER__RECTANGLE, null,
						msgs);
			msgs = basicSetRectangle(newRectangle, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					DefPackage.GROUP_FOOTER__RECTANGLE, newRectangle,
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
					Notification.SET, DefPackage.GROUP_FOOTER__IMAGE,
					oldImage, newImage);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Same sequence as setLine, for the image feature.
	 */
	public void setImage(image newImage) {
		if (newImage != image) {
			NotificationChain msgs = null;
			if (image != null)
				msgs = ((InternalEObject) image).eInverseRemove(this,
						EOPPOSITE_FEATURE_BASE
								- DefPackage.GROUP_FOOTER__IMAGE, null, msgs);
			if (newImage != null)
				msgs = ((InternalEObject) newImage).eInverseAdd(this,
						EOPPOSITE_FEATURE_BASE
								- DefPackage.GROUP_FOOTER__IMAGE, null, msgs);
			msgs = basicSetImage(newImage, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					DefPackage.GROUP_FOOTER__IMAGE, newImage, newImage));
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, Class baseClass, NotificationChain msgs) {
		// A non-negative feature ID names one of this footer's own features that a child is
		// leaving; a negative one means this footer's container is releasing it, handled at the
		// end.
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
			case DefPackage.GROUP_FOOTER__TEXT_FIELD:
				// basicRemove takes the child out without calling back into it, so the two sides
				// do not loop.
				return ((InternalEList) getTextField()).basicRemove(otherEnd,
						msgs);
			case DefPackage.GROUP_FOOTER__LINE:
				return basicSetLine(null, msgs);
			case DefPackage.GROUP_FOOTER__CHART:
				return ((InternalEList) getChart()).basicRemove(otherEnd, msgs);
			case DefPackage.GROUP_FOOTER__RECTANGLE:
				return basicSetRectangle(null, msgs);
			case DefPackage.GROUP_FOOTER__IMAGE:
				return basicSetImage(null, msgs);
			default:
				return eDynamicInverseRemove(otherEnd, featureID, baseClass,
						msgs);
			}
		}
		// Only the link to this footer's own container is cleared here.
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP_FOOTER__TEXT_FIELD:
			return getTextField();
		case DefPackage.GROUP_FOOTER__LINE:
			return getLine();
		case DefPackage.GROUP_FOOTER__CHART:
			return getChart();
		case DefPackage.GROUP_FOOTER__RECTANGLE:
			return getRectangle();
		case DefPackage.GROUP_FOOTER__IMAGE:
			return getImage();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP_FOOTER__TEXT_FIELD:
			// Replacing a list feature clears it and then adds every element of newValue, which
			// must be a Collection; any other type fails at the cast.
			getTextField().clear();
			getTextField().addAll((Collection) newValue);
			return;
		case DefPackage.GROUP_FOOTER__LINE:
			setLine((line) newValue);
			return;
		case DefPackage.GROUP_FOOTER__CHART:
			getChart().clear();
			getChart().addAll((Collection) newValue);
			return;
		case DefPackage.GROUP_FOOTER__RECTANGLE:
			setRectangle((rectangle) newValue);
			return;
		case DefPackage.GROUP_FOOTER__IMAGE:
			setImage((image) newValue);
			return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP_FOOTER__TEXT_FIELD:
			getTextField().clear();
			return;
		case DefPackage.GROUP_FOOTER__LINE:
			// Unsetting a single child goes through setLine(null), so the old line is detached and
			// listeners are told.
			setLine((line) null);
			return;
		case DefPackage.GROUP_FOOTER__CHART:
			getChart().clear();
			return;
		case DefPackage.GROUP_FOOTER__RECTANGLE:
			setRectangle((rectangle) null);
			return;
		case DefPackage.GROUP_FOOTER__IMAGE:
			setImage((image) null);
			return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP_FOOTER__TEXT_FIELD:
			return textField != null && !textField.isEmpty();
		case DefPackage.GROUP_FOOTER__LINE:
			return line != null;
		case DefPackage.GROUP_FOOTER__CHART:
			return chart != null && !chart.isEmpty();
		case DefPackage.GROUP_FOOTER__RECTANGLE:
			return rectangle != null;
		case DefPackage.GROUP_FOOTER__IMAGE:
			return image != null;
		}
		return eDynamicIsSet(eFeature);
	}

} //groupFooterImpl
