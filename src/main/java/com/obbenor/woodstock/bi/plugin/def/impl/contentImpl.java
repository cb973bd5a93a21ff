/*
 * Holds a model object with three optional single-valued containment references, to a query, a
 * primary key and a group-by element, on the EMF EObjectImpl base. Each reference has a public
 * setter that detaches the old child, attaches the new one through inverse calls, stores the value
 * through a matching basicSet method, and then dispatches the collected notifications once. The
 * reflective eGet, eSet, eUnset and eIsSet methods and eInverseRemove map a feature ID to the same
 * fields and setters, so generic EMF code and typed callers change the same state.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.content;
import com.obbenor.woodstock.bi.plugin.def.groupBy;
import com.obbenor.woodstock.bi.plugin.def.primaryKey;
import com.obbenor.woodstock.bi.plugin.def.query;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>content</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.contentImpl#getQuery <em>Query</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.contentImpl#getPrimaryKey <em>Primary Key</em>}</li>
 *   <li>{@link com.obbenor.woodstock.bi.plugin.def.impl.contentImpl#getGroupBy <em>Group By</em>}</li>
 * </ul>
 */
public class contentImpl extends EObjectImpl implements content {
	/**
	 * The cached value of the '{@link #getQuery() <em>Query</em>}' containment reference.
	 * @see #getQuery()
	 */
	protected query query = null;

	/**
	 * The cached value of the '{@link #getPrimaryKey() <em>Primary Key</em>}' containment reference.
	 * @see #getPrimaryKey()
	 */
	protected primaryKey primaryKey = null;

	/**
	 * The cached value of the '{@link #getGroupBy() <em>Group By</em>}' containment reference.
	 * @see #getGroupBy()
	 */
	protected groupBy groupBy = null;

	/**
	 * Protected, so only subclasses and classes in this package can construct it; all three
	 * references start out null.
	 */
	protected contentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// The EClass returned here drives eDerivedStructuralFeatureID in the reflective methods
		// below, which maps a feature to the CONTENT__ constants they switch on.
		return DefPackage.eINSTANCE.getcontent();
	}


	/**
	 * Returns the value of the '<em><b>Query</b></em>' containment reference.
	 * @return the value of the '<em>Query</em>' containment reference.
	 * @see #setQuery(query)
	 */
	public query getQuery() {
		return query;
	}

	/**
	 * Stores the new query without any inverse bookkeeping. When listeners exist, it builds a SET
	 * notification with the old and new values and appends it to msgs, or makes it the chain if
	 * msgs is null. The caller owns the returned chain and must dispatch it.
	 */
	public NotificationChain basicSetQuery(query newQuery, NotificationChain msgs) {
		query oldQuery = query;
		query = newQuery;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.CONTENT__QUERY, oldQuery, newQuery);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setQuery(query newQuery) {
		// Reference equality decides the branch: passing the current value again skips detach and
		// attach and only emits a SET notification whose old and new values are the same object.
		if (newQuery != query) {
			NotificationChain msgs = null;
			// The old child is detached before the new one is attached, and all resulting
			// notifications gather in one chain, so listeners hear of them together only after the
			// field has changed.
			if (query != null)
				msgs = ((InternalEObject)query).eInverseRemove(this, EOPPOSITE_FEATURE_BASE, null, msgs);
			if (newQuery != null)
				msgs = ((InternalEObject)newQuery).eInverseAdd(this, EOPPOSITE_FEATURE_BASE, null, msgs);
			msgs = basicSetQuery(newQuery, msgs);
			// The chain is still null when no listener needed notice, so nothing is sent.
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CONTENT__QUERY, newQuery, newQuery));
	}

	/**
	 * Returns the value of the '<em><b>Primary Key</b></em>' containment reference.
	 * @return the value of the '<em>Primary Key</em>' containment reference.
	 * @see #setPrimaryKey(primaryKey)
	 */
	public primaryKey getPrimaryKey() {
		return primaryKey;
	}

	public NotificationChain basicSetPrimaryKey(primaryKey newPrimaryKey, NotificationChain msgs) {
		primaryKey oldPrimaryKey = primaryKey;
		primaryKey = newPrimaryKey;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.CONTENT__PRIMARY_KEY, oldPrimaryKey, newPrimaryKey);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setPrimaryKey(primaryKey newPrimaryKey) {
		if (newPrimaryKey != primaryKey) {
			NotificationChain msgs = null;
			if (primaryKey != null)
				msgs = ((InternalEObject)primaryKey).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.CONTENT__PRIMARY_KEY, null, msgs);
			if (newPrimaryKey != null)
				msgs = ((InternalEObject)newPrimaryKey).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.CONTENT__PRIMARY_KEY, null, msgs);
			msgs = basicSetPrimaryKey(newPrimaryKey, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CONTENT__PRIMARY_KEY, newPrimaryKey, newPrimaryKey));
	}

	/**
	 * Returns the value of the '<em><b>Group By</b></em>' containment reference.
	 * @return the value of the '<em>Group By</em>' containment reference.
	 * @see #setGroupBy(groupBy)
	 */
	public groupBy getGroupBy() {
		return groupBy;
	}

	public NotificationChain basicSetGroupBy(groupBy newGroupBy, NotificationChain msgs) {
		groupBy oldGroupBy = groupBy;
		groupBy = newGroupBy;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, DefPackage.CONTENT__GROUP_BY, oldGroupBy, newGroupBy);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setGroupBy(groupBy newGroupBy) {
		if (newGroupBy != groupBy) {
			NotificationChain msgs = null;
			if (groupBy != null)
				msgs = ((InternalEObject)groupBy).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - DefPackage.CONTENT__GROUP_BY, null, msgs);
			if (newGroupBy != null)
				msgs = ((InternalEObject)newGroupBy).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - DefPackage.CONTENT__GROUP_BY, null, msgs);
			msgs = basicSetGroupBy(newGroupBy, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DefPackage.CONTENT__GROUP_BY, newGroupBy, newGroupBy));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		// A non-negative ID names one of this object's own features, as when a contained child
		// leaves it; a negative ID goes to eBasicSetContainer, which clears this object's link to
		// its own container.
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case DefPackage.CONTENT__QUERY:
					// Uses basicSet rather than the public setter, because the child is already
					// detaching itself and a further inverse call would repeat that work.
					return basicSetQuery(null, msgs);
				case DefPackage.CONTENT__PRIMARY_KEY:
					return basicSetPrimaryKey(null, msgs);
				case DefPackage.CONTENT__GROUP_BY:
					return basicSetGroupBy(null, msgs);
			}
			return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	@Override
	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		// The resolve flag plays no part for these three features, because the stored child is
		// returned as is.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.CONTENT__QUERY:
				return getQuery();
			case DefPackage.CONTENT__PRIMARY_KEY:
				return getPrimaryKey();
			case DefPackage.CONTENT__GROUP_BY:
				return getGroupBy();
		}
		return eDynamicGet(eFeature, resolve);
	}

	@Override
	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.CONTENT__QUERY:
				// A value of the wrong type fails here with ClassCastException, while null goes to
				// the setter and clears the reference.
				setQuery((query)newValue);
				return;
			case DefPackage.CONTENT__PRIMARY_KEY:
				setPrimaryKey((primaryKey)newValue);
				return;
			case DefPackage.CONTENT__GROUP_BY:
				setGroupBy((groupBy)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	@Override
	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.CONTENT__QUERY:
				// Unsetting is a set to null through the public setter, so the old child is
				// detached and listeners are told, unlike eInverseRemove, which stores null
				// directly.
				setQuery((query)null);
				return;
			case DefPackage.CONTENT__PRIMARY_KEY:
				setPrimaryKey((primaryKey)null);
				return;
			case DefPackage.CONTENT__GROUP_BY:
				setGroupBy((groupBy)null);
				return;
		}
		eDynamicUnset(eFeature);
	}

	@Override
	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case DefPackage.CONTENT__QUERY:
				// A reference counts as set exactly when it is non-null, so after setQuery(null)
				// or eUnset this returns false.
				return query != null;
			case DefPackage.CONTENT__PRIMARY_KEY:
				return primaryKey != null;
			case DefPackage.CONTENT__GROUP_BY:
				return groupBy != null;
		}
		return eDynamicIsSet(eFeature);
	}

} //contentImpl
