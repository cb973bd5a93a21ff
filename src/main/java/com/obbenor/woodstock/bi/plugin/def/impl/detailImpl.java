package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.detail;
import com.obbenor.woodstock.bi.plugin.def.detailItem;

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

/**
 * An implementation of the model object '<em><b>detail</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.detailImpl#getDetailItem <em>Detail Item</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.detailImpl#getDetailItemHeight <em>Detail Item Height</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.detailImpl#getDetailValueHeight <em>Detail Value Height</em>}</li>
 * </ul>
 */
public class detailImpl extends EObjectImpl implements detail {
	/**
	 * The cached value of the '{@link #getDetailItem() <em>Detail Item</em>}' containment reference list.
	 * @see #getDetailItem()
	 */
	protected EList detailItem = null;

	/**
	 * The default value of the '{@link #getDetailItemHeight() <em>Detail Item Height</em>}' attribute.
	 * @see #getDetailItemHeight()
	 */
	protected static final int DETAIL_ITEM_HEIGHT_EDEFAULT = 20;
	/**
	 * The cached value of the '{@link #getDetailItemHeight() <em>Detail Item Height</em>}' attribute.
	 * @see #getDetailItemHeight()
	 */
	protected int detailItemHeight = DETAIL_ITEM_HEIGHT_EDEFAULT;

	/**
	 * This is true if the Detail Item Height attribute has been set.
	 * @see #getDetailItemHeight()
	 */
	protected boolean detailItemHeightESet = false;

	/**
	 * The default value of the '{@link #getDetailValueHeight() <em>Detail Value Height</em>}' attribute.
	 * @see #getDetailValueHeight()
	 */
	protected static final int DETAIL_VALUE_HEIGHT_EDEFAULT = 20;
	/**
	 * The cached value of the '{@link #getDetailValueHeight() <em>Detail Value Height</em>}' attribute.
	 * @see #getDetailValueHeight()
	 */
	protected int detailValueHeight = DETAIL_VALUE_HEIGHT_EDEFAULT;

	/**
	 * This is true if the Detail Value Height attribute has been set.
	 * @see #getDetailValueHeight()
	 */
	protected boolean detailValueHeightESet = false;

	protected detailImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DefPackage.eINSTANCE.getdetail();
	}


	/**
	 * Returns the value of the '<em><b>Detail Item</b></em>' containment reference list.
	 * The list contents are of type {@link com.obbenor.woodstock.bi.plugin.def.detailItem}.
	 * @return the value of the '<em>Detail Item</em>' containment reference list.
	 */
	public EList getDetailItem() {
		if (detailItem == null) {
			// Created on first access for feature 0. The list owns its items, so adding one makes
			// this object its container. Code that reads the field directly must allow null, as
			// eIsSet does.
			detailItem = new EObjectContainmentEList(detailItem.class, this, DefPackage.DETAIL__DETAIL_ITEM);
		}
		return detailItem;
	}

	/**
	 * Returns the value of the '<em><b>Detail Item Height</b></em>' attribute.
	 * The default value is <code>20</code>.
	 * @return the value of the '<em>Detail Item Height</em>' attribute.
	 * @see #isSetDetailItemHeight()
	 * @see #unsetDetailItemHeight()
	 * @see #setDetailItemHeight(int)
	 */
	public int getDetailItemHeight() {
		return detailItemHeight;
	}

	/**
	 * Sets the value of the '{@link com.obbenor.woodstock.bi.plugin.def.detail#getDetailItemHeight <em>Detail Item Height</em>}' attribute.
	 * @param newDetailItemHeight the new value of the '<em>Detail Item Height</em>' attribute.
	 * @see #isSetDetailItemHeight()
	 * @see #unsetDetailItemHeight()
	 * @see #getDetailItemHeight()
	 */
	public void setDetailItemHeight(int newDetailItemHeight) {
		int oldDetailItemHeight = detailItemHeight;
		detailItemHeight = newDetailItemHeight;
		boolean oldDetailItemHeightESet = detailItemHeightESet;
		// The flag is set even when the value stays the same. Setting 20 on a fresh object keeps
		// the value at 20 but makes isSetDetailItemHeight true and makes toString print 20 instead
		// of <unset>.
		detailItemHeightESet = true;
		// The last argument reports a change of set state; it is true only on the first set after
		// creation or after an unset.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.DETAIL__DETAIL_ITEM_HEIGHT, oldDetailItemHeight, detailItemHeight, !oldDetailItemHeightESet));
	}

	/**
	 * Unsets the value of the '{@link com.obbenor.woodstock.bi.plugin.def.detail#getDetailItemHeight <em>Detail Item Height</em>}' attribute.
	 * @see #isSetDetailItemHeight()
	 * @see #getDetailItemHeight()
	 * @see #setDetailItemHeight(int)
	 */
	public void unsetDetailItemHeight() {
		int oldDetailItemHeight = detailItemHeight;
		boolean oldDetailItemHeightESet = detailItemHeightESet;
		// Restores the default 20 and clears the flag. The notification reports a set-state change
		// only if the attribute had been set.
		detailItemHeight = DETAIL_ITEM_HEIGHT_EDEFAULT;
		detailItemHeightESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.DETAIL__DETAIL_ITEM_HEIGHT, oldDetailItemHeight, DETAIL_ITEM_HEIGHT_EDEFAULT, oldDetailItemHeightESet));
	}

	/**
	 * Returns whether the value of the '{@link com.obbenor.woodstock.bi.plugin.def.detail#getDetailItemHeight <em>Detail Item Height</em>}' attribute is set.
	 * @return whether the value of the '<em>Detail Item Height</em>' attribute is set.
	 * @see #unsetDetailItemHeight()
	 * @see #getDetailItemHeight()
	 * @see #setDetailItemHeight(int)
	 */
	public boolean isSetDetailItemHeight() {
		return detailItemHeightESet;
	}

	/**
	 * Returns the value of the '<em><b>Detail Value Height</b></em>' attribute.
	 * The default value is <code>20</code>.
	 * @return the value of the '<em>Detail Value Height</em>' attribute.
	 * @see #isSetDetailValueHeight()
	 * @see #unsetDetailValueHeight()
	 * @see #setDetailValueHeight(int)
	 */
	public int getDetailValueHeight() {
		return detailValueHeight;
	}

	/**
	 * Sets the value of the '{@link com.obbenor.woodstock.bi.plugin.def.detail#getDetailValueHeight <em>Detail Value Height</em>}' attribute.
	 * @param newDetailValueHeight the new value of the '<em>Detail Value Height</em>' attribute.
	 * @see #isSetDetailValueHeight()
	 * @see #unsetDetailValueHeight()
	 * @see #getDetailValueHeight()
	 */
	public void setDetailValueHeight(int newDetailValueHeight) {
		int oldDetailValueHeight = detailValueHeight;
		detailValueHeight = newDetailValueHeight;
		boolean oldDetailValueHeightESet = detailValueHeightESet;
		// Same rule as the item height: the flag turns true even if the value is unchanged.
		detailValueHeightESet = true;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.DETAIL__DETAIL_VALUE_HEIGHT, oldDetailValueHeight, detailValueHeight, !oldDetailValueHeightESet));
	}

	/**
	 * Unsets the value of the '{@link com.obbenor.woodstock.bi.plugin.def.detail#getDetailValueHeight <em>Detail Value Height</em>}' attribute.
	 * @see #isSetDetailValueHeight()
	 * @see #getDetailValueHeight()
	 * @see #setDetailValueHeight(int)
	 */
	public void unsetDetailValueHeight() {
		int oldDetailValueHeight = detailValueHeight;
		boolean oldDetailValueHeightESet = detailValueHeightESet;
		// Restores the default 20; a set-state change is reported only if the attribute had been
		// set.
		detailValueHeight = DETAIL_VALUE_HEIGHT_EDEFAULT;
		detailValueHeightESet = false;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DefPackage.DETAIL__DETAIL_VALUE_HEIGHT, oldDetailValueHeight, DETAIL_VALUE_HEIGHT_EDEFAULT, oldDetailValueHeightESet));
	}

	/**
	 * Returns whether the value of the '{@link com.obbenor.woodstock.bi.plugin.def.detail#getDetailValueHeight <em>Detail Value Height</em>}' attribute is set.
	 * @return whether the value of the '<em>Detail Value Height</em>' attribute is set.
	 * @see #unsetDetailValueHeight()
	 * @see #getDetailValueHeight()
	 * @see #setDetailValueHeight(int)
	 */
	public boolean isSetDetailValueHeight() {
		return detailValueHeightESet;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case DefPackage.DETAIL__DETAIL_ITEM:
					// Removes the item from the list without calling back into it, because the
					// item is already detaching itself from this container.
					return ((InternalEList)getDetailItem()).basicRemove(otherEnd, msgs);
			}
			return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	@Override
	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.DETAIL__DETAIL_ITEM:
				return getDetailItem();
			case DefPackage.DETAIL__DETAIL_ITEM_HEIGHT:
				// Attribute values are boxed so they can be returned as Object.
				return new Integer(getDetailItemHeight());
			case DefPackage.DETAIL__DETAIL_VALUE_HEIGHT:
				return new Integer(getDetailValueHeight());
		}
		return eDynamicGet(eFeature, resolve);
	}

	@Override
	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.DETAIL__DETAIL_ITEM:
				// Replaces the whole contents. Existing items are removed and detached first, then
				// the new collection is added in its own order.
				getDetailItem().clear();
				getDetailItem().addAll((Collection)newValue);
				return;
			case DefPackage.DETAIL__DETAIL_ITEM_HEIGHT:
				// newValue must be an Integer. A null value fails on unboxing with a
				// NullPointerException; it does not unset the attribute.
				setDetailItemHeight(((Integer)newValue).intValue());
				return;
			case DefPackage.DETAIL__DETAIL_VALUE_HEIGHT:
				setDetailValueHeight(((Integer)newValue).intValue());
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	@Override
	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.DETAIL__DETAIL_ITEM:
				// Leaves an empty list in place. eIsSet then reports false, because an empty list
				// counts as unset.
				getDetailItem().clear();
				return;
			case DefPackage.DETAIL__DETAIL_ITEM_HEIGHT:
				unsetDetailItemHeight();
				return;
			case DefPackage.DETAIL__DETAIL_VALUE_HEIGHT:
				unsetDetailValueHeight();
				return;
		}
		eDynamicUnset(eFeature);
	}

	@Override
	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.DETAIL__DETAIL_ITEM:
				// Reads the field directly so that asking whether it is set never creates the
				// list.
				return detailItem != null && !detailItem.isEmpty();
			case DefPackage.DETAIL__DETAIL_ITEM_HEIGHT:
				return isSetDetailItemHeight();
			case DefPackage.DETAIL__DETAIL_VALUE_HEIGHT:
				return isSetDetailValueHeight();
		}
		return eDynamicIsSet(eFeature);
	}

	@Override
	public String toString() {
		// A proxy prints only the inherited description.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (detailItemHeight: ");
		// Prints <unset> when the flag is false, even though the field still holds the default 20.
		if (detailItemHeightESet) result.append(detailItemHeight); else result.append("<unset>");
		result.append(", detailValueHeight: ");
		if (detailValueHeightESet) result.append(detailValueHeight); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //detailImpl
