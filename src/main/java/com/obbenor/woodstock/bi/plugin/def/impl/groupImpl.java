/*
 * Model object for a named group that contains at most one groupId child and one groupFooter
 * child. The name is a plain string attribute. The two children follow EMF's containment pattern:
 * each setter detaches the previous child, attaches the new one, stores it through the matching
 * basicSet method and then dispatches one batch of notifications, while eInverseRemove clears the
 * matching field when a child is moved away from the other side. Reflective eGet, eSet, eUnset and
 * eIsSet route the GROUP feature IDs to these accessors, and toString appends the name.
 */
package com.obbenor.woodstock.bi.plugin.def.impl;

import com.obbenor.woodstock.bi.plugin.def.DefPackage;
import com.obbenor.woodstock.bi.plugin.def.group;
import com.obbenor.woodstock.bi.plugin.def.groupFooter;
import com.obbenor.woodstock.bi.plugin.def.groupId;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class groupImpl extends EObjectImpl implements group {

	/**
	 * The name default is null, so a freshly built group reports its name as unset.
	 */
	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	protected groupId groupId = null;

	protected groupFooter groupFooter = null;

	protected groupImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DefPackage.eINSTANCE.getgroup();
	}

	public String getName() {
		return name;
	}

	/**
	 * Always stores and notifies, with no equality check, when an adapter is listening.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					DefPackage.GROUP__NAME, oldName, name));
	}

	public groupId getGroupId() {
		return groupId;
	}

	/**
	 * Changes only this field and the notification chain; the child's container link is left to
	 * setGroupId or to the caller of eInverseRemove. If msgs is null the new notification becomes
	 * the chain, otherwise it is appended.
	 */
	public NotificationChain basicSetGroupId(groupId newGroupId,
			NotificationChain msgs) {
		groupId oldGroupId = groupId;
		groupId = newGroupId;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this,
					Notification.SET, DefPackage.GROUP__GROUP_ID, oldGroupId,
					newGroupId);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setGroupId(groupId newGroupId) {
		// Same object as before: no container changes, only a SET notification whose old and new
		// values are identical.
		if (newGroupId != groupId) {
			NotificationChain msgs = null;
			// Detaching first means the previous groupId no longer names this group as its
			// container when the new one is attached; both calls add their notifications to msgs.
			if (groupId != null)
				msgs = ((InternalEObject) groupId).eInverseRemove(this,
						EOPPOSITE_FEATURE_BASE - DefPackage.GROUP__GROUP_ID,
						null, msgs);
			if (newGroupId != null)
				msgs = ((InternalEObject) newGroupId).eInverseAdd(this,
						EOPPOSITE_FEATURE_BASE - DefPackage.GROUP__GROUP_ID,
						null, msgs);
			// Dispatching after basicSetGroupId lets listeners see the new field value when any of
			// the batched notifications arrive.
			msgs = basicSetGroupId(newGroupId, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					DefPackage.GROUP__GROUP_ID, newGroupId, newGroupId));
	}

	public groupFooter getGroupFooter() {
		return groupFooter;
	}

	public NotificationChain basicSetGroupFooter(groupFooter newGroupFooter,
			NotificationChain msgs) {
		groupFooter oldGroupFooter = groupFooter;
		groupFooter = newGroupFooter;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this,
					Notification.SET, DefPackage.GROUP__GROUP_FOOTER,
					oldGroupFooter, newGroupFooter);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setGroupFooter(groupFooter newGroupFooter) {
		// Same detach, attach, store and dispatch sequence as setGroupId, for the footer.
		if (newGroupFooter != groupFooter) {
			NotificationChain msgs = null;
			if (groupFooter != null)
				msgs = ((InternalEObject) groupFooter).eInverseRemove(this,
						EOPPOSITE_FEATURE_BASE - DefPackage.GROUP__GROUP_FOOTER,
						null, msgs);
			if (newGroupFooter != null)
				msgs = ((InternalEObject) newGroupFooter).eInverseAdd(this,
						EOPPOSITE_FEATURE_BASE - DefPackage.GROUP__GROUP_FOOTER,
						null, msgs);
			msgs = basicSetGroupFooter(newGroupFooter, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					DefPackage.GROUP__GROUP_FOOTER, newGroupFooter,
					newGroupFooter));
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, Class baseClass, NotificationChain msgs) {
		// Non-negative IDs name this group's own child features; a negative ID means this group's
		// container is releasing it, which only clears the container link below.
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
			case DefPackage.GROUP__GROUP_ID:
				return basicSetGroupId(null, msgs);
			case DefPackage.GROUP__GROUP_FOOTER:
				return basicSetGroupFooter(null, msgs);
			default:
				return eDynamicInverseRemove(otherEnd, featureID, baseClass,
						msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP__NAME:
			return getName();
		case DefPackage.GROUP__GROUP_ID:
			return getGroupId();
		case DefPackage.GROUP__GROUP_FOOTER:
			return getGroupFooter();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP__NAME:
			setName((String) newValue);
			return;
		case DefPackage.GROUP__GROUP_ID:
			setGroupId((groupId) newValue);
			return;
		case DefPackage.GROUP__GROUP_FOOTER:
			setGroupFooter((groupFooter) newValue);
			return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP__NAME:
			setName(NAME_EDEFAULT);
			return;
		case DefPackage.GROUP__GROUP_ID:
			// Unsetting goes through setGroupId(null), so the old child is detached and a
			// notification is sent.
			setGroupId((groupId) null);
			return;
		case DefPackage.GROUP__GROUP_FOOTER:
			setGroupFooter((groupFooter) null);
			return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case DefPackage.GROUP__NAME:
			// With a null default this reduces to name != null, so an empty string still counts as
			// set.
			return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT
					.equals(name);
		case DefPackage.GROUP__GROUP_ID:
			return groupId != null;
		case DefPackage.GROUP__GROUP_FOOTER:
			return groupFooter != null;
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		// An unresolved proxy prints only the base text, without the name.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(')');
		return result.toString();
	}

} //groupImpl
